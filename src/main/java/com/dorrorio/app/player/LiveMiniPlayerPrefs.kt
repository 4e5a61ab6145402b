package com.dorrorio.app.player

/**
 * SharedPreferences file and keys holding the live mini player's channel, so a tap on the mini
 * player can reopen it full screen.
 */
object LiveMiniPlayerPrefs {
    const val PREF_NAME = "live_mini_player_prefs"
    const val KEY_STREAM_URL = "stream_url"
    const val KEY_CHANNEL_NAME = "channel_name"
    const val KEY_CHANNEL_ID = "channel_id"
    const val KEY_CHANNEL_LOGO = "channel_logo"
    const val KEY_SAVED_POSITION = "saved_position"
    const val KEY_HAS_PAUSE = "has_pause"
    const val KEY_SERVER_URL = "server_url"
    const val KEY_USERNAME = "username"
    const val KEY_PASSWORD = "password"
    const val KEY_NEXT_CHANNEL_ID = "next_channel_id"
    const val KEY_NEXT_CHANNEL_NAME = "next_channel_name"
    const val KEY_NEXT_CHANNEL_LOGO = "next_channel_logo"
}

package com.dorrorio.app.security

import java.util.Properties

/**
 * Hosts, endpoints and keys the app talks to. Each value is a setting read from runtime.properties,
 * which ships with the app beside this class; a JVM system property "dorrorio.<NAME>" replaces it
 * (how a test or the stand-in host points the app at another server). Values are read on each access.
 */
object RuntimeConstants {

    private val settings: Properties by lazy {
        Properties().apply {
            RuntimeConstants::class.java.getResourceAsStream("runtime.properties")?.use { load(it) }
        }
    }

    private fun setting(name: String): String =
        System.getProperty("dorrorio.$name") ?: settings.getProperty(name, "")

    const val HTTPS_SCHEME = "https://"
    const val HMAC_SHA256 = "HmacSHA256"

    val TMDB_API_BASE get() = setting("TMDB_API_BASE")
    val TMDB_API_HOST get() = setting("TMDB_API_HOST")
    val TMDB_API_KEY_DEFAULT get() = setting("TMDB_API_KEY_DEFAULT")
    val TMDB_IMAGE_BASE get() = setting("TMDB_IMAGE_BASE")
    val TMDB_IMAGE_HOST get() = setting("TMDB_IMAGE_HOST")
    val TMDB_IMAGE_ORIGINAL get() = setting("TMDB_IMAGE_ORIGINAL")
    val KINOCHECK_BASE get() = setting("KINOCHECK_BASE")
    val YOUTUBE_SEARCH get() = setting("YOUTUBE_SEARCH")
    val YOUTUBE_THUMB_PREFIX get() = setting("YOUTUBE_THUMB_PREFIX")
    val WP_BASE get() = setting("WP_BASE")
    val WP_HOST get() = setting("WP_HOST")
    val WP_BASE_CONTACT get() = setting("WP_BASE_CONTACT")
    val EP_BLOCK_STATUS get() = setting("EP_BLOCK_STATUS")
    val EP_SECURE_REQUEST get() = setting("EP_SECURE_REQUEST")
    val EP_GET_STREAM get() = setting("EP_GET_STREAM")
    val DORRORIO_DOWNLOAD get() = setting("DORRORIO_DOWNLOAD")
    val WHATSAPP_BASE get() = setting("WHATSAPP_BASE")
    val WHATSAPP_LIFETIME_PREFIX get() = setting("WHATSAPP_LIFETIME_PREFIX")
    val CASHAPP_BASE get() = setting("CASHAPP_BASE")
    val HMAC_SECRET get() = setting("HMAC_SECRET")
    val HEARTBEAT_URL get() = setting("HEARTBEAT_URL")
}

/*
 * Adapts the activity's playEpisode into an Episode function, handing each chosen episode straight
 * to it.
 */
package com.dorrorio.app

internal class HomeActivitySelectSeasonEpisode(private val activity: HomeActivity) : (Episode) -> Unit {

        override fun invoke(episode: Episode) {
            activity.playEpisode(episode)
        }
}

/*
 * Pauses both mini players, when present, on HomeActivity.
 */
package com.dorrorio.app

internal class StopMiniPlayersAction(
    private val activity: HomeActivity
) : () -> Unit {
    override fun invoke() {
        activity.miniPlayerController?.onHostPause()
        activity.liveMiniPlayerController?.onHostPause()
    }
}

/*
 * Wraps the activity's loadIptvContent as a no-argument function value; every invoke starts a
 * load.
 */
package com.dorrorio.app

/**
 * Calls [HomeActivity.loadIptvContent] again.
 */
internal class LoadIptvContentOnce(
    private val activity: HomeActivity,
) : () -> Unit {

    override fun invoke() {
        activity.loadIptvContent()
    }
}

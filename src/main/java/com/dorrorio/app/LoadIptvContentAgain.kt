/*
 * Function value that reloads the activity's IPTV content each time it is invoked.
 */
package com.dorrorio.app

internal class LoadIptvContentAgain(
    private val activity: HomeActivity,
) : () -> Unit {

    override fun invoke() {
        activity.loadIptvContent()
    }
}

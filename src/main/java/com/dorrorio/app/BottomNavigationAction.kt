/*
 * When invoked, posts a HomeActionRunnable with argument 1 onto the activity's UI thread.
 */
package com.dorrorio.app

internal class BottomNavigationAction(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            activity.runOnUiThread(HomeActionRunnable(activity, 1))
        }
}

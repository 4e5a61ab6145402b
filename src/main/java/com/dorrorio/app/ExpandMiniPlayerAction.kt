/*
 * Gives a click action that expands the mini player, if one exists.
 */
package com.dorrorio.app

internal val HomeActivity.expandMiniPlayerAction: () -> Unit
    get() = { miniPlayerController?.expandToFullScreen() }

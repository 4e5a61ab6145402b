/*
 * Rebuilds the EPG adapter once EPG loading has finished.
 */
package com.dorrorio.app

internal fun LiveTvActivity.onEpgLoadComplete() {
    setupEpgAdapter()
}

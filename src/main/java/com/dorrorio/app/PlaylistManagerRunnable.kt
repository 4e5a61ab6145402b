/*
 * Invokes one of PlaylistManager's optional callbacks as a posted step: code 0 calls onCancel,
 * code 1 does nothing, and any other code calls onSyncComplete; a null callback is skipped.
 */
package com.dorrorio.app

class PlaylistManagerRunnable(
    private val manager: PlaylistManager,
    private val action: Int   // 0 = onCancel, 1 = no-op, else onSyncComplete
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                manager.onCancel?.invoke()
            }
            1 -> {
            }
            else -> {
                manager.onSyncComplete?.invoke()
            }
        }
    }
}

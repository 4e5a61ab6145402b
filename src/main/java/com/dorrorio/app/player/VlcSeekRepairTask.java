/*
 * Seeks the shared VLC MediaPlayer to the stored time when run with stage 0, and only while that
 * player is playing. Other stages do nothing.
 */
package com.dorrorio.app.player;

import android.util.Log;

import org.videolan.libvlc.MediaPlayer;

/**
 * Runnable that seeks VLC back to a time.
 */
public final class VlcSeekRepairTask implements Runnable {
	public final int stage;
	public final long timeMillis;

	public VlcSeekRepairTask(long timeMillis, int stage) {
		this.stage = stage;
		this.timeMillis = timeMillis;
	}

	@Override
	public final void run() {
		switch (stage) {
			case 0: {
				try {
					MediaPlayer vlc = VlcPlayerManager.mediaPlayer;
					if (vlc != null && vlc.isPlaying()) {
						// The field is read again before setTime, with its own null check, so the
						// seek goes to whatever player the field holds at that moment.
						MediaPlayer current = VlcPlayerManager.mediaPlayer;
						if (current != null) current.setTime(timeMillis);
					}
				} catch (Exception ex) {
					Log.w("VlcPlayerManager", "REPAIR STAGE 4 seek-back error: " + ex.getMessage());
				}
			}
			break;
			default: {
				// No caller posts another stage; the UI watchdog's heartbeat probe runs in UIWatchdog.start().
			}
			break;
		}
	}
}

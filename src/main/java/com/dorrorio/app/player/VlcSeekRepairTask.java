package com.dorrorio.app.player;

import android.support.v4.media.g_2;

import com.dorrorio.app.selfhealing.UIWatchdog$start$probe$1;

import org.videolan.libvlc.MediaPlayer;

/**
 * Runnable that either seeks VLC back to a time or passes a time to the UI watchdog probe.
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
		long newTime = timeMillis;
		switch (stage) {
			case 0: {
				try {
					MediaPlayer vlc = VlcPlayerManager.mediaPlayer;
					if (vlc != null && vlc.isPlaying()) {
						MediaPlayer current = VlcPlayerManager.mediaPlayer;
						if (current != null) current.setTime(newTime);
					}
				} catch (Exception ex) {
					g_2.B("REPAIR STAGE 4 seek-back error: ", ex.getMessage(), "VlcPlayerManager");
				}
			}
			break;
			default: {
				UIWatchdog$start$probe$1.reportHeartbeat(newTime);
			}
			break;
		}
	}
}

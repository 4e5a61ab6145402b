/*
 * Bundles four VLC player maintenance steps behind one Runnable and chooses among them by stage.
 * The steps read and update static state in VlcPlayerManager. Stage 0 checks whether video is
 * rendering after a surface attach. Stage 1 runs one watchdog tick and schedules the next. Stage 2
 * reattaches the last surface and resumes the periodic tick. Stage 3 runs the multi-stage repair.
 * Stage 1 hands repair to a stage-3 task posted on mainHandler, so the repair runs as a separate
 * message.
 */
package com.dorrorio.app.player;

import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import com.dorrorio.app.selfhealing.VodStabilityEngine;

import org.videolan.libvlc.MediaPlayer;

/**
 * Runnable for VLC repair steps.
 */
public final class VlcRepairTask implements Runnable {
	public final int stage;

	public VlcRepairTask(int stage) { this.stage = stage; }

	@Override
	public final void run() {
		switch (stage) {
			case 0: {
				// Delegate to VodStabilityEngine if it is active
				VodStabilityEngine sve = VodStabilityEngine.INSTANCE;
				// While VodStabilityEngine is active, it does the consistency check, and the local
				// render test is skipped.
				if (sve.isActive()) {
					Log.d("VlcPlayerManager",
							"F7: postAttachVerify \u2192 delegating to VodStabilityEngine");
					sve.validateVlcConsistency("VlcPostAttachVerify");
					return;
				}
				// The check runs only in mini mode, with an active player and no crossfade in
				// progress. Otherwise the stage does nothing.
				if (MiniPlayerManager.isMini()
						&& MiniPlayerManager.isPlayerActive()
						&& !MiniPlayerManager.getState().isCrossFading()) {
					MediaPlayer player = VlcPlayerManager.mediaPlayer;
					if (player != null && player.isPlaying()) {
						long age = System.currentTimeMillis() - VlcPlayerManager.lastActivityMillis;
						// age is the time since the last recorded video activity. For example,
						// activity at 1000 ms and a check at 1400 ms gives age 400, which triggers
						// repair; a check at 1300 ms gives 300, which is only logged.
						if (age > 350L) {
							Log.w("VlcPlayerManager", "postAttachVerify: VIDEO NOT RENDERING after 150ms (age="
									+ age + "ms) \u2014 immediate repair!");
							VlcPlayerManager.performMultiStageRepair();
						} else {
							Log.d("VlcPlayerManager", "postAttachVerify: video confirmed alive \u2705 (age=" + age + "ms)");
						}
					}
				}
			}
			break;
			case 1: {
				// When watchdogRunning is false, the tick neither runs nor reschedules, which ends
				// the loop.
				if (VlcPlayerManager.watchdogRunning) {
					try {
						MediaPlayer playerRef = VlcPlayerManager.mediaPlayer;
						// A missing player or an uninitialized manager clears the flag and returns
						// before rescheduling, which stops the watchdog.
						if (playerRef == null || !VlcPlayerManager.initialized) {
							VlcPlayerManager.watchdogRunning = false;
							return;
						}

						boolean isLive = MiniPlayerManager.isMini()
								&& MiniPlayerManager.isPlayerActive()
								&& playerRef.isPlaying();
						// When nothing is playing in mini mode, the tick reschedules and leaves
						// stallTicks as it is.
						if (!isLive) {
							VlcPlayerManager.scheduleWatchdogTick();
							return;
						}

						long now = System.currentTimeMillis();
						long age = now - VlcPlayerManager.lastActivityMillis;
						boolean recentRepair = (now - VlcPlayerManager.lastRepairMillis) < 3000L;
						boolean videoStale = age > 2000L;
						// For example, video last seen 2500 ms ago with the last repair 5000 ms
						// ago counts as a stall. If the last repair was 1000 ms ago, the stall is
						// ignored for this tick.
						boolean audioOnlyDetected = videoStale && !recentRepair;

						if (audioOnlyDetected) {
							VlcPlayerManager.stallTicks++;
							Log.w("VlcPlayerManager", "Watchdog: audio-only detected (tick="
									+ VlcPlayerManager.stallTicks + ", videoAge=" + age + "ms)");
							// The third counted stall resets the counter and posts a stage-3
							// repair instead of repairing inline.
							if (VlcPlayerManager.stallTicks >= 3) {
								Log.w("VlcPlayerManager", "Watchdog: TRIGGERING MULTI-STAGE REPAIR (tick="
										+ VlcPlayerManager.stallTicks + ")");
								VlcPlayerManager.stallTicks = 0;
								VlcPlayerManager.mainHandler.post(new VlcRepairTask(3));
							}
						} else {
							// Only fresh video resets stallTicks and repairStage. A stale tick
							// inside the 3000 ms repair window leaves both unchanged.
							if (!videoStale) {
								VlcPlayerManager.stallTicks = 0;
								if (VlcPlayerManager.repairStage > 0) {
									VlcPlayerManager.repairStage = 0;
								}
							}
						}
					} catch (Exception e) {
						Log.w("VlcPlayerManager", "Watchdog tick error (non-fatal): " + e.getMessage());
					}
					// Rescheduling also runs after a caught exception, so an error in one tick
					// does not stop the loop.
					VlcPlayerManager.scheduleWatchdogTick();
				}
			}
			break;
			case 2: {
				// Only the surface type recorded last is retried. Other types do nothing, but the
				// periodic tick still resumes.
				switch (VlcPlayerManager.lastSurfaceType) {
					case SURFACE_VIEW: {
						SurfaceView surfaceView = VlcPlayerManager.surfaceView;
						if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
							Log.d("VlcPlayerManager", "reattachLastSurface: re-attaching to last SurfaceView");
							VlcPlayerManager.attachSurface(surfaceView);
							VlcPlayerManager.nudgeVideoOutput();
						} else {
							Log.w("VlcPlayerManager", "reattachLastSurface: last SurfaceView invalid");
						}
						break;
					}
					case TEXTURE_VIEW: {
						TextureView textureView = VlcPlayerManager.textureView;
						if (textureView != null && textureView.isAvailable()) {
							Log.d("VlcPlayerManager", "reattachLastSurface: hot-swapping to last TextureView (F3 INSTANT)");
							VlcPlayerManager.hotSwapTextureView(textureView);
							VlcPlayerManager.instantNudge();
						} else {
							Log.w("VlcPlayerManager", "reattachLastSurface: last TextureView unavailable");
						}
						break;
					}
					default:
						break;
				}
				// Resume periodic tick
				VlcPlayerManager.postTickRunnable();
			}
			break;
			case 3: {
				// Runs on whatever thread posts it; stage 1 sends it through mainHandler.
				VlcPlayerManager.performMultiStageRepair();
			}
			break;
			default:
				break;
		}
	}
}

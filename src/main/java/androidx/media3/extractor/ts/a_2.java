package androidx.media3.extractor.ts;

import android.net.Uri;
import android.support.v4.media.g_2;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.wav.WavExtractor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import callbacks.ValueCallback;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.internal.o_2;
import com.dorrorio.app.player.VlcPlayerManager;
import com.dorrorio.app.selfhealing.BufferHealingEngine;

import java.util.List;
import java.util.Map;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

import shape.ClampedCornerValue;
import shape.CornerValue;
import shape.CornerValueOperator;
import shape.FixedCornerValue;

/**
 * One instance serves several interfaces. Kind only affects createExtractors and apply; transform
 * and onEvent ignore it.
 */
public final class a_2 implements ExtractorsFactory, Function, CornerValueOperator, o_2, ValueCallback, MediaPlayer.EventListener {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Extractor[] createExtractors() {
        // Kinds 0 to 4 pick a specific extractor. Every other value, including 6 used by apply,
        // yields WavExtractor.
        switch (kind) {
            case 0:
                return Ac3Extractor.a();
            case 1:
                return Ac4Extractor.a();
            case 2:
                return AdtsExtractor.a();
            case 3:
                return PsExtractor.a();
            case 4:
                return TsExtractor.b();
            default:
                return WavExtractor.a();
        }
    }

    // Fixed corner values are replaced by clamped ones; others pass through unchanged.
    @Override
    public final CornerValue transform(CornerValue cornerValue) {
        int i = MaskableFrameLayout.i;
        return cornerValue instanceof FixedCornerValue ? new ClampedCornerValue(((FixedCornerValue) cornerValue).size) : cornerValue;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 6 expects a List; every other kind expects a Long, so a mismatched input throws
        // ClassCastException.
        switch (kind) {
            case 6:
                return WorkSpec.a((List) obj);
            default:
                return PreferenceUtils.a((Long) obj);
        }
    }

    @Override
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int kind = this.kind;
        // Delegates to a shared helper with this instance, so the result does not depend on kind.
        return androidx.media3.extractor.c_2.b(this, z);
    }

    @Override
    public final void onEvent(AbstractVLCEvent abstractVLCEvent) {
        // The cast assumes only MediaPlayer events arrive. Player state lives in static fields, so
        // every listener instance updates the same values.
        MediaPlayer.Event event = (MediaPlayer.Event) abstractVLCEvent;
        VlcPlayerManager vlcPlayerManager = VlcPlayerManager.INSTANCE;
        // Event types not listed are ignored without touching any state.
        switch (event.type) {
            default:
                return;
            case 259: { // buffering
                float buffering = event.getBuffering();
                // Any buffering event counts as activity, even a partial one.
                VlcPlayerManager.lastEventTimeMs = System.currentTimeMillis();
                // Only a full buffer counts as healthy and clears the stall count.
                if (buffering >= 100.0f) {
                    VlcPlayerManager.lastHealthyTimeMs = System.currentTimeMillis();
                    VlcPlayerManager.stallCount = 0;
                }
                // Before first playback, partial buffering goes to the listener and skips progress
                // reporting. After playback starts, partial buffering is not reported to the
                // listener.
                if (buffering < 100.0f && !VlcPlayerManager.hasStartedPlaying) {
                    VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                    if (listener != null) {
                        listener.onBuffering();
                        return;
                    }
                    return;
                }
                if (buffering >= 100.0f) {
                    // Recovery-engine failures are logged and swallowed so they cannot break event
                    // handling.
                    try {
                        BufferHealingEngine.INSTANCE.reportPlaybackProgress();
                        return;
                    } catch (Throwable e) {
                        Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e);
                        return;
                    }
                }
                return;
            }
            case 260: {
                Log.d("VlcPlayerManager", "VLC: Playing");
                // This flag changes how later buffering events are routed.
                VlcPlayerManager.hasStartedPlaying = true;
                VlcPlayerManager.lastEventTimeMs = System.currentTimeMillis();
                VlcPlayerManager.lastHealthyTimeMs = System.currentTimeMillis();
                VlcPlayerManager.stallCount = 0;
                VlcPlayerManager.recoveryAttempts = 0;
                // A seek stored before playback is applied once playing starts; zero or negative
                // means none is pending. It is cleared even without a player, so it is never
                // retried.
                long seekPosition = VlcPlayerManager.pendingSeekMs;
                if (seekPosition > 0) {
                    MediaPlayer mediaPlayer = VlcPlayerManager.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.setTime(seekPosition);
                    }
                    VlcPlayerManager.pendingSeekMs = 0L;
                }
                try {
                    BufferHealingEngine.INSTANCE.reportPlaybackProgress();
                } catch (Throwable e) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e);
                }
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onPlaying();
                    return;
                }
                return;
            }
            case 261: {
                Log.d("VlcPlayerManager", "VLC: Paused");
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onPaused();
                    return;
                }
                return;
            }
            case 262: {
                Log.d("VlcPlayerManager", "VLC: Stopped");
                VlcPlayerManager.INSTANCE.getClass();
                // State is reset before the listener is told, the same order used for end of
                // media.
                VlcPlayerManager.resetPlaybackState();
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onStopped();
                    return;
                }
                return;
            }
            case 267: { // time changed
                // Time updates count as activity but not as healthy, so stallCount is left
                // unchanged.
                VlcPlayerManager.lastEventTimeMs = System.currentTimeMillis();
                try {
                    BufferHealingEngine.INSTANCE.reportPlaybackProgress();
                } catch (Throwable e) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e);
                }
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onTimeChanged(event.getTimeChanged());
                    return;
                }
                return;
            }
            case 273: { // length changed
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onLengthChanged(event.getLengthChanged());
                    return;
                }
                return;
            }
            case 274: { // video output count changed
                int voutCount = event.getVoutCount();
                // A positive count marks video as rendering and clears the stall and recovery
                // counters. Zero is only logged and leaves recovery to the watchdog.
                if (voutCount > 0) {
                    VlcPlayerManager.lastHealthyTimeMs = System.currentTimeMillis();
                    VlcPlayerManager.stallCount = 0;
                    VlcPlayerManager.recoveryAttempts = 0;
                    g_2.v("VLC: Vout count = ", voutCount, " (video rendering active)", "VlcPlayerManager");
                    return;
                }
                Log.w("VlcPlayerManager", "VLC: Vout count = 0 (video output detached) \u2014 watchdog will handle");
                return;
            }
            case 266: {
                // Errors only reach the listener; no counters or flags change here.
                Log.e("VlcPlayerManager", "VLC: Encountered error");
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onError();
                    return;
                }
                return;
            }
            case 265: {
                Log.d("VlcPlayerManager", "VLC: End reached");
                VlcPlayerManager.INSTANCE.getClass();
                VlcPlayerManager.resetPlaybackState();
                VlcPlayerManager.Listener listener = VlcPlayerManager.listener;
                if (listener != null) {
                    listener.onEndReached();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int kind = this.kind;
        return androidx.media3.extractor.c_2.c(this, factory);
    }

    @Override
    public final Extractor[] createExtractors(Uri uri, Map map) {
        int kind = this.kind;
        return androidx.media3.extractor.c_2.a(this, uri, map);
    }
}

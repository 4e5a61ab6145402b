/*
 * Defers one of two unrelated callbacks as a Runnable and keeps the receiver and both arguments as
 * untyped Objects until run(). Kind 0 passes a media period id and an IOException to an
 * AdPrepareListener static method. Any other kind passes an ImmutableMap and a Timeline to a
 * ServerSideAdInsertionMediaSource static method.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;

public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Holds an ImmutableMap, not a media period id, when kind is not 0.
     */
    public final Object mediaPeriodId;
    /**
     * Holds a Timeline, not an exception, when kind is not 0.
     */
    public final Object error;

    public d_2(Object target, Object mediaPeriodId, Object error, int kind) {
        this.kind = kind;
        this.target = target;
        this.mediaPeriodId = mediaPeriodId;
        this.error = error;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object error = this.error;
        Object mediaPeriodId = this.mediaPeriodId;
        Object target = this.target;
        // The casts happen only here, so mismatched objects fail on the thread that runs the task.
        switch (kind) {
            case 0:
                AdsMediaSource.AdPrepareListener.b((AdsMediaSource.AdPrepareListener) target, (MediaSource.MediaPeriodId) mediaPeriodId, (IOException) error);
                return;
            default:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) target, (ImmutableMap) mediaPeriodId, (Timeline) error);
                return;
        }
    }
}

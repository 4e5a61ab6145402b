/*
 * Defers a PreloadMediaPeriodCallback call about one MediaPeriod as a Runnable, capturing both at
 * construction so the call can run later wherever the task is executed. Kind 0 and every other
 * kind route to two different static methods of the callback class.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaPeriod;

public final class f_2 implements Runnable {
    public final int kind;
    public final PreloadMediaSource.PreloadMediaPeriodCallback callback;
    public final MediaPeriod mediaPeriod;

    public f_2(PreloadMediaSource.PreloadMediaPeriodCallback callback, MediaPeriod mediaPeriod, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.mediaPeriod = mediaPeriod;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Both fields are final, so run() uses exactly the callback and period captured when the
        // task was created.
        MediaPeriod mediaPeriod = this.mediaPeriod;
        PreloadMediaSource.PreloadMediaPeriodCallback callback = this.callback;
        switch (kind) {
            case 0:
                PreloadMediaSource.PreloadMediaPeriodCallback.b(callback, mediaPeriod);
                return;
            default:
                PreloadMediaSource.PreloadMediaPeriodCallback.a(callback, mediaPeriod);
                return;
        }
    }
}

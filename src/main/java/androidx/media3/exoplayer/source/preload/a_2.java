/*
 * Defers one of two preload callbacks as a Runnable with an untyped receiver and argument. Kind 0
 * passes a MediaSource to a BasePreloadManager static method, and any other kind passes a Timeline
 * to a PreloadMediaSource static method.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public a_2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Casts happen only at run time, so a receiver or argument of the wrong type for its kind
        // surfaces as ClassCastException when the task runs.
        switch (kind) {
            case 0:
                BasePreloadManager.a((BasePreloadManager) target, (MediaSource) argument);
                return;
            default:
                PreloadMediaSource.d((PreloadMediaSource) target, (Timeline) argument);
                return;
        }
    }
}

/*
 * Defers a call on one PreloadMediaSource as a Runnable. Kind 0 invokes one of its static helpers
 * and any other kind invokes another, each taking only the source itself.
 */
package androidx.media3.exoplayer.source.preload;

public final class d_2 implements Runnable {
    public final int kind;
    public final PreloadMediaSource preloadMediaSource;

    public d_2(PreloadMediaSource preloadMediaSource, int kind) {
        this.kind = kind;
        this.preloadMediaSource = preloadMediaSource;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PreloadMediaSource preloadMediaSource = this.preloadMediaSource;
        // The source is passed without a null check.
        switch (kind) {
            case 0:
                PreloadMediaSource.b(preloadMediaSource);
                return;
            default:
                PreloadMediaSource.e(preloadMediaSource);
                return;
        }
    }
}

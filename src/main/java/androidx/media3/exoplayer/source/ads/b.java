/*
 * Packages a deferred call on an AdsMediaSource together with one of its ComponentListener objects
 * as a Runnable, so the pair can be given to any Runnable consumer. Kind 0 routes to one static
 * AdsMediaSource method and every other kind routes to another.
 */
package androidx.media3.exoplayer.source.ads;

public final class b implements Runnable {
    public final AdsMediaSource.ComponentListener listener;
    public final int kind;
    public final AdsMediaSource adsMediaSource;

    public b(AdsMediaSource adsMediaSource, AdsMediaSource.ComponentListener listener, int kind) {
        this.kind = kind;
        this.adsMediaSource = adsMediaSource;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AdsMediaSource.ComponentListener listener = this.listener;
        AdsMediaSource adsMediaSource = this.adsMediaSource;
        // Kind is final and set at construction, so each instance makes the same call every time
        // it runs.
        switch (kind) {
            case 0:
                AdsMediaSource.b(adsMediaSource, listener);
                return;
            default:
                AdsMediaSource.c(adsMediaSource, listener);
                return;
        }
    }
}

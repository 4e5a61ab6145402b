/*
 * A predicate over DefaultPreloadManager.Status values whose kind picks one of two
 * SourcePreloadControl tests: kind 0 uses one and every other kind uses the other.
 */
package androidx.media3.exoplayer.source.preload;

import functional.ValuePredicate;

public final class b implements ValuePredicate {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object obj) {
        int kind = this.kind;
        // The cast comes before the switch, so any input that is not a Status throws whatever the
        // kind.
        DefaultPreloadManager.Status status = (DefaultPreloadManager.Status) obj;
        switch (kind) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.c(status);
            default:
                return DefaultPreloadManager.SourcePreloadControl.b(status);
        }
    }
}

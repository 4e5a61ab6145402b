/*
 * A predicate whose kind picks one of three static tests: kind 0 takes a Map.Entry, kind 1 takes a
 * String, and any other kind takes a String.
 */
package androidx.media3.datasource;

import java.util.Map;

import functional.ValuePredicate;

public final class f_2 implements ValuePredicate {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object obj) {
        // Input type follows kind, so a String under kind 0 throws ClassCastException.
        switch (kind) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((String) obj);
            default:
                return g_2.a((String) obj);
        }
    }
}

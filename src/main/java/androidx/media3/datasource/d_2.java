/*
 * Wraps one of two DataSourceBitmapLoader static calls as a Callable, so the work can be handed to
 * any executor and run later. The kind fixed at construction picks the target, and call() forwards
 * the stored loader and argument to it.
 */
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class d_2 implements Callable {
    public final int kind;
    public final DataSourceBitmapLoader loader;
    public final Object argument;

    public d_2(DataSourceBitmapLoader loader, Object argument, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException {
        int kind = this.kind;
        DataSourceBitmapLoader loader = this.loader;
        Object argument = this.argument;
        // Kind 0 casts the argument to byte[] and any other kind casts it to Uri. An argument of
        // the wrong type for its kind throws ClassCastException when call() runs, not at
        // construction.
        switch (kind) {
            case 0:
                return DataSourceBitmapLoader.c(loader, (byte[]) argument);
            default:
                return DataSourceBitmapLoader.b(loader, (Uri) argument);
        }
    }
}

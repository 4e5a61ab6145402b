/*
 * Supplies values on demand by delegating every get() to a static DataSourceBitmapLoader method.
 */
package androidx.media3.datasource;

import functional.ValueSupplier;

public final class e_2 implements ValueSupplier {
    @Override
    public final Object get() {
        return DataSourceBitmapLoader.a();
    }
}

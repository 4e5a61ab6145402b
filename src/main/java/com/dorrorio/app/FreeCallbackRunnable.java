/*
 * When run, invokes the stored two-argument callback with the string "free" for both arguments. If
 * the callback is null, it does nothing.
 */
package com.dorrorio.app;

import kotlin.jvm.functions.Function2;

public final class FreeCallbackRunnable implements Runnable {
    public final int type;
    public final Function2 callback;
    
    public FreeCallbackRunnable(Function2 callback, int type) {
        this.type = type;
        this.callback = callback;
    }
    
    // Every type reports the same "free" result.
    @Override
    public void run() {
        if (callback != null) callback.invoke("free", "free");
    }
}

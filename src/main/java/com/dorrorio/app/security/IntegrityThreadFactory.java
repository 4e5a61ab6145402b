package com.dorrorio.app.security;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory for the integrity monitor's worker thread.
 */
public final class IntegrityThreadFactory implements ThreadFactory {

    /**
     * Creates new thread object.
     */
    @Override
    public final Thread newThread(Runnable runnable) {
        // Creation is fully delegated, so this factory sets no thread name, priority or daemon
        // flag of its own.
        return RuntimeIntegrityMonitor.createWorkerThread(runnable);
    }
}

/*
 * Wraps a Callable or an o_2 in a task object and runs it as a RunnableFuture. The run method
 * executes the task once and then drops it, c may interrupt the thread currently held by the task,
 * and j describes the task while it is still held.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

import w0.b0_2;
import w0.o_2;
import w0.q_2;

public final class d_2 extends q_2 implements RunnableFuture {
    /**
     * Cleared to null after run and after c. After that, run does nothing and j falls back to the
     * superclass text.
     */
    public volatile InterruptibleTask k;

    public d_2(Callable<Object> callable) {
        this.k = new TrustedListenableFutureTask$TrustedFutureInterruptibleTask(this, callable);
    }

    // Interrupts the thread running the task when the cancellation asks for it.
    @Override
    public final void c() {
        InterruptibleTask interruptibleTask;
        Object state = this.c;
        // Interrupts only when the inherited field c holds a w0.c_2 whose flag a is true and a
        // task is still held.
        if ((state instanceof w0.c_2) && ((w0.c_2) state).a && (interruptibleTask = this.k) != null) {
            b0_2 parkedMarker = InterruptibleTask.e;
            b0_2 doneMarker = InterruptibleTask.c;
            Runnable runnable = (Runnable) interruptibleTask.get();
            if (runnable instanceof Thread) {
                InterruptibleTask.Blocker blocker = new InterruptibleTask.Blocker(interruptibleTask, null);
                InterruptibleTask.Blocker.a(blocker, Thread.currentThread());
                // The blocker is installed only if the task still holds the same thread object
                // that was read above; if the reference has changed since then, no interrupt is
                // sent.
                if (interruptibleTask.compareAndSet(runnable, blocker)) {
                    try {
                        ((Thread) runnable).interrupt();
                    } finally {
                        Runnable previous = (Runnable) interruptibleTask.getAndSet(doneMarker);
                        // The thread is unparked only when the value replaced by
                        // InterruptibleTask.c is InterruptibleTask.e.
                        if (previous == parkedMarker) {
                            LockSupport.unpark((Thread) runnable);
                        }
                    }
                }
            }
        }
        this.k = null;
    }

    @Override
    public final String j() {
        InterruptibleTask interruptibleTask = this.k;
        if (interruptibleTask == null) {
            return super.j();
        }
        return "task=[" + interruptibleTask + "]";
    }

    @Override // java.util.concurrent.RunnableFuture, java.lang.Runnable
    public final void run() {
        InterruptibleTask interruptibleTask = this.k;
        if (interruptibleTask != null) {
            interruptibleTask.run();
        }
        this.k = null;
    }

    public d_2(o_2 asyncCallable) {
        this.k = new TrustedListenableFutureTask$TrustedFutureInterruptibleAsyncTask(this, asyncCallable);
    }
}

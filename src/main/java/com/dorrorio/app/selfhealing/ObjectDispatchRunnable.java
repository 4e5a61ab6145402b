/*
 * Stores one untyped target and, when run, casts it to the type the selected handler expects: a
 * View, an Activity, a RecyclerView adapter or an AtomicBoolean.
 */
package com.dorrorio.app.selfhealing;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ObjectDispatchRunnable implements Runnable {

    public ObjectDispatchRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final int mode;
    public final Object target;

    @Override
    public final void run() {
        // The cast happens only when the runnable executes, so a target that does not match its
        // mode throws ClassCastException then, not at construction; mode 3 and any unknown mode
        // expect an AtomicBoolean.
        switch (mode) {
            case 0: {
                CardRowTransitionEngine.resetRowAlpha((View) target);
                return;
            }
            case 1: {
                EmergencyRecoveryManager.restartCrashedActivity((Activity) target);
                return;
            }
            case 2: {
                GlobalCrashEliminator.notifyAdapterSafely((RecyclerView.Adapter) target);
                return;
            }
            default: {
                HeroSelfHealingEngine$webViewProbeTick$1.checkProbeResponse((AtomicBoolean) target);
            }
        }
    }
}

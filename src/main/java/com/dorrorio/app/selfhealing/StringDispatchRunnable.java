/*
 * Runs a label-keyed action later: the single string is handed to one of many static handlers
 * covering hero trailer confirmation, activity state removal, player recovery and player handoff
 * clearing, selected by mode. The label is the only argument any of these handlers receives from
 * here.
 */
package com.dorrorio.app.selfhealing;

public final class StringDispatchRunnable implements Runnable {

    public StringDispatchRunnable(String label, int mode) {
        this.mode = mode;
        this.label = label;
    }

    public final int mode;
    public final String label;

    @Override
    public final void run() {
        // Modes 0 to 2 confirm hero trailer playback through three distinct helper classes, 3
        // removes stored activity state, and 4 to 7 drive player retry, restart and decoder
        // changes.
        switch (mode) {
            case 0: {
                HeroSlideTrailerEngine$armStallTimeout$1.confirmPlayingAndArmGuard(label);
                return;
            }
            case 1: {
                HeroSlideTrailerEngine$onYouTubeError$1.confirmPlayingIfRunning(label);
                return;
            }
            case 2: {
                HeroSlideTrailerEngine$onYouTubeError$2.confirmPlayingIfRunning(label);
                return;
            }
            case 3: {
                ActivityLifecycleShield.removeActivityState(label);
                return;
            }
            case 4: {
                EmergencyRecoveryManager.retryPlayerInstance(label);
                return;
            }
            case 5: {
                EmergencyRecoveryManager.fallbackPlayerDecoder(label);
                return;
            }
            case 6: {
                EmergencyRecoveryManager.restartPlayerInstance(label);
                return;
            }
            case 7: {
                EmergencyRecoveryManager.switchPlayerDecoder(label);
                return;
            }
            // Modes 8 through 13 all call the same live TV handoff clear, so choosing among them
            // changes nothing when the runnable executes.
            case 8: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            case 9: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            case 10: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            case 11: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            case 12: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            case 13: {
                PlayerTransitionOrchestrator.clearLiveTvHandoff(label);
                return;
            }
            // Modes 14 and 15 clear the VOD handoff, and the default branch does the same for 16
            // and any other unlisted value, including negatives.
            case 14: {
                PlayerTransitionOrchestrator.clearVodHandoff(label);
                return;
            }
            case 15: {
                PlayerTransitionOrchestrator.clearVodHandoff(label);
                return;
            }
            default: {
                PlayerTransitionOrchestrator.clearVodHandoff(label);
            }
        }
    }
}

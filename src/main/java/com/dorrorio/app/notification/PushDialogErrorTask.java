/*
 * Carries an exception to the push-dialog fragment and, when run, passes it to one of three error
 * displays picked by an integer code.
 */
package com.dorrorio.app.notification;

/**
 * Runnable that reports an error in the push notification dialog.
 */
public final class PushDialogErrorTask implements Runnable {
	public final int action;
	public final PushNotificationDialogFragment fragment;
	public final Exception error;

	// 0=showDownloadError, 1=showInstallFailure, otherwise showSettingsInstallError
	public PushDialogErrorTask(PushNotificationDialogFragment fragment, Exception error, int action) {
		this.action = action;
		this.fragment = fragment;
		this.error = error;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0: fragment.showDownloadError(error); break;
			case 1: fragment.showInstallFailure(error); break;
			// Any code other than 0 or 1 goes to showSettingsInstallError.
			default: fragment.showSettingsInstallError(error); break;
		}
	}
}

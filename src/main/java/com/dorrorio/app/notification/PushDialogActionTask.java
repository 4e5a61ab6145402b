package com.dorrorio.app.notification;

/**
 * Runnable that performs one of the push notification dialog's UI actions.
 */
public final class PushDialogActionTask implements Runnable {
	public final int action;
	public final PushNotificationDialogFragment fragment;

	// 0=focusActionButton, 1=showDownloadComplete, 2=showInstallSignatureMismatch
	// 3=showApkNotFound, 4=showSettingsSignatureMismatch, otherwise retryInstallOnResume
	public PushDialogActionTask(int action, PushNotificationDialogFragment fragment) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0: PushNotificationDialogFragment.focusActionButton(fragment); break;
			case 1: PushNotificationDialogFragment.showDownloadComplete(fragment); break;
			case 2: PushNotificationDialogFragment.showInstallSignatureMismatch(fragment); break;
			case 3: PushNotificationDialogFragment.showApkNotFound(fragment); break;
			case 4: PushNotificationDialogFragment.showSettingsSignatureMismatch(fragment); break;
			default: PushNotificationDialogFragment.retryInstallOnResume(fragment); break;
		}
	}
}

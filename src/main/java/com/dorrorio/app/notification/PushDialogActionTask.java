package com.dorrorio.app.notification;

/**
 * Runnable that performs one of the push notification dialog's UI actions.
 */
public final class PushDialogActionTask implements Runnable {
	public final int action;
	public final PushNotificationDialogFragment fragment;

	// 0=focusActionButton, 1=showDownloadComplete, 2=showInstallSignatureMismatch
	// 3=showApkNotFound, 4=showInstallSignatureMismatch (installApk path), otherwise attemptApkInstall
	public PushDialogActionTask(int action, PushNotificationDialogFragment fragment) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0: fragment.getActionButton().requestFocus(); break;
			case 1: fragment.showDownloadComplete(); break;
			case 2: fragment.showInstallSignatureMismatch(); break;
			case 3: fragment.showApkNotFound(); break;
			case 4: fragment.showInstallSignatureMismatch(); break;
			default: fragment.attemptApkInstall(); break;
		}
	}
}

/*
 * Routes a push-dialog button click to the fragment. Code 0 goes to the action handler, and every
 * other code goes to the dismiss handler.
 */
package com.dorrorio.app.notification;

import android.view.View;

/**
 * Click listener for the push notification dialog.
 */
public final class PushDialogClickListener implements View.OnClickListener {
	public final int action;  // 0 = action click, any other value = dismiss click
	public final PushNotificationDialogFragment fragment;

	public PushDialogClickListener(int action, PushNotificationDialogFragment fragment) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The clicked view v is ignored. Only the stored code picks the handler, so one listener
		// class serves both buttons.
		if (action == 0) fragment.onActionButtonClicked();
		else fragment.onDismissButtonClicked();
	}
}

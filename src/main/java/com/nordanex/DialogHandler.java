package com.nordanex;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import cat.platform.j2me.MainLet;

import framework.SimpleGame;

/**
 * Shows the dialogs asked for by ShanZhaiActivity's SHOW_PAY_DIALOG and SHOW_PROGRESS_DIALOG
 * messages. Exceptions are printed, not rethrown.
 */
class DialogHandler extends Handler {
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case ShanZhaiActivity.SHOW_PAY_DIALOG:
				// The billing answer switches screens, so it is handled between two frames of the
				// game thread, under the canvas lock that touches take too.
				synchronized (MainLet.instance.canvas) {
					SimpleGame.instance.mm.showPayDialog();
				}
				break;
			case ShanZhaiActivity.SHOW_PROGRESS_DIALOG:
				// The dialog is not cancelable, so it stays until code dismisses progressDialog.
				ShanZhaiActivity.progressDialog = new ProgressDialog(ShanZhaiActivity.getInstance());
				ShanZhaiActivity.progressDialog.setMessage("请稍等......");
				ShanZhaiActivity.progressDialog.setIndeterminate(true);
				ShanZhaiActivity.progressDialog.setCancelable(false);
				ShanZhaiActivity.progressDialog.show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

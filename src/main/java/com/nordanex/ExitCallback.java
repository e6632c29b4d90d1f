/*
 * Relays the exit prompt's answer: confirming calls the activity's exit, and cancelling does
 * nothing.
 */
package com.nordanex;

import cn.cmgame.billing.api.GameInterface;

class ExitCallback implements GameInterface.GameExitCallback {
	
	final ShanZhaiActivity activity;
	
	ExitCallback(ShanZhaiActivity activity) {
		this.activity=activity;
	}
	
	public void onConfirmExit() {
		activity.exit();
	}

	public void onCancelExit() {
	}
}

package com.nordanex;

import cn.cmgame.billing.api.GameInterface;

/**
 * Only a confirmed exit ends the process; cancelling leaves the game running.
 */
class ShanZhaiActivity$2 implements GameInterface.GameExitCallback {
	
	final ShanZhaiActivity activity;
	
	ShanZhaiActivity$2(ShanZhaiActivity activity) {
		this.activity=activity;
	}
	
	public void onConfirmExit() {
		activity.exit();
	}

	public void onCancelExit() {
	}
}

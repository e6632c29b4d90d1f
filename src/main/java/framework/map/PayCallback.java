package framework.map;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

/**
 * Receives the billing result of a purchase started by MapScene.showPayDialog and hands it to
 * the scene: a successful payment goes to onPaySuccess, any other answer to onPayFail.
 */
public final class PayCallback implements GameInterface.IPayCallback {
	private final MapScene scene;

	public PayCallback(final MapScene scene) {
		this.scene = scene;
	}

	@Override
	public void onResult(final int resultCode, final String billingIndex, final Object obj) {
		if (resultCode == BillingResult.SUCCESS) {
			this.scene.onPaySuccess();
		}
		else {
			this.scene.onPayFail();
		}
	}
}

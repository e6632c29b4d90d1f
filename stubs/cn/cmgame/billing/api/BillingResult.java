// Stand-in for cn.cmgame.billing.api.BillingResult of China Mobile's game billing SDK, which no
// registry serves.
package cn.cmgame.billing.api;

/**
 * Result codes passed to GameInterface.IPayCallback.onResult.
 */
public class BillingResult {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
}

// Stand-in for cn.cmgame.billing.api.GameInterface of China Mobile's game billing SDK, which no
// registry serves. Billing always answers unpaid unless a test has set it paid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * The billing SDK's entry points: start-up, music default, exit confirmation, more games and
 * payments.
 */
public class GameInterface {
	/** Answer of the exit confirmation. */
	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** Result of a payment; resultCode is one of BillingResult's. */
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static boolean paid = false;

	/** For tests only: nothing in the app may call this. */
	public static void setPaidForTests(boolean isPaid) {
		paid = isPaid;
	}

	public static void initializeApp(Activity activity) {
	}

	/** The SDK's default: music on. */
	public static boolean isMusicEnabled() {
		return true;
	}

	/** Whether the item was bought. */
	public static boolean getActivateFlag(String billingIndex) {
		return paid;
	}

	/** No payment can be made here, so it fails unless a test has set it paid. */
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(paid ? BillingResult.SUCCESS : BillingResult.FAILED, billingIndex, null);
	}

	/**
	 * Asks the player to confirm leaving, in a dialog shown on the UI thread (callers may be on
	 * another thread); backing out of the dialog counts as cancel.
	 */
	public static void exit(final Context context, final GameExitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage("确定要退出游戏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callback.onCancelExit();
							}
						}).show();
			}
		});
	}

	/** The operator's more-games page does not exist here. */
	public static void viewMoreGames(Context context) {
	}
}

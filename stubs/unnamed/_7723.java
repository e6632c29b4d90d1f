// Stand-in for unnamed._7723, the greeting of the 7723 app market's SDK, which no registry
// serves.
package unnamed;

import android.app.Activity;

/**
 * The market's greeting, shown as the app starts; here there is none.
 */
public class _7723 {
	public static void toast(Activity activity) {
	}
}

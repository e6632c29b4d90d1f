package javax.microedition.midlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nordanex.ShanZhaiActivity;
import com.nordanex.achieve.AndroidSystem;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * MIDP MIDlet run by ShanZhaiActivity, which creates it by its class name and drives it through
 * getMidletAccess().
 */
public abstract class MIDlet {
	private MIDletAccess access;

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** The MIDlet has ended: the app ends. */
	public final void notifyDestroyed() {
		AndroidSystem.instance.notifyDestroyed();
	}

	/**
	 * The app's properties are the meta-data of the application in AndroidManifest.xml; null
	 * when the key is not there.
	 */
	public final String getAppProperty(String key) {
		ShanZhaiActivity activity = ShanZhaiActivity.getInstance();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Opens the URL with the app that handles it. Returns false: the MIDlet need not end first.
	 */
	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		if (url == null) {
			throw new ConnectionNotFoundException("no URL");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ShanZhaiActivity.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new ConnectionNotFoundException(url);
		}
		return false;
	}

	public final MIDletAccess getMidletAccess() {
		if (access == null) {
			access = new MIDletAccess(this);
		}
		return access;
	}
}

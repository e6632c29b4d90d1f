/*
 * Hosts the MIDlet on Android. onCreate records the static instance, sets up a full-screen window
 * that keeps the screen on, passes the display size to a shared AndroidSystem, installs a
 * ShanZhaiView, and starts the MIDlet class named by the midlet string resource through
 * reflection. It then initializes GameInterface and copies its music setting into
 * Global.enableSound. Lifecycle calls forward pause and resume to the MIDlet's display as
 * hideNotify and showNotify. The back key opens the GameInterface exit prompt and pauses the game,
 * and order hands a payment request to the static DialogHandler.
 */
package com.nordanex;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cat.platform.j2me.MainLet;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.achieve.AndroidSystem;
import com.duole.mjtb_yd.R;

import framework.Global;
import framework.SimpleGame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import unnamed._7723;

public class ShanZhaiActivity extends Activity {
	static final int SHOW_PAY_DIALOG = 100;
	static final int SHOW_PROGRESS_DIALOG = 101;
	private boolean needAd = false;
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static ShanZhaiActivity instance;
	private Configuration newConfig;

	public static ShanZhaiActivity getInstance() {
		return instance;
	}

	/**
	 * Static and created only once, so a recreated activity reuses it and only re-points it with
	 * setActivity.
	 */
	private static AndroidSystem system;

	public static MIDlet currMIDlet;
	public static String currMIDletName;

	public static void hideLoading() {
	}

	public static void showLoading() {
	}

	/**
	 * One handler is shared by every instance; order posts SHOW_PAY_DIALOG to it.
	 */
	protected static Handler handler = new DialogHandler();
	static ProgressDialog progressDialog;
	public EditText mPaycodeView;
	public String reLifeFeeName1 = "reLife1awewe";
	public String reLifeFeeName2 = "reLife2aeeq";
	public String reLifeFeeName3 = "reLife3eqer";
	public String reLifeFeeName4 = "reLife4aeqtw";

	private void initContentView() {
		System.out.println("================initContentView=====================");
		view = new ShanZhaiView(getContext());
		setContentView(view);
		// currMIDlet is static and outlives a recreated activity, so the MIDlet is started only
		// once per process.
		if (currMIDlet == null) {
			this.startApp(ShanZhaiActivity.getInstance().getString(R.string.midlet));
		}
	}

	private void startApp(String currMIDletName) {
		System.out.println("execute:" + currMIDletName + ".startApp");
		ShanZhaiActivity.currMIDletName = currMIDletName;
		try {
			// The named class needs a public no-argument constructor. A failure before the
			// assignment is printed and leaves currMIDlet null.
			ShanZhaiActivity.currMIDlet = (MIDlet) Class.forName(currMIDletName)
					.newInstance();
					ShanZhaiActivity.currMIDlet.getMidletAccess()
					.startApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chinaMobileExitGame() {
		
			GameInterface.exit(getInstance(), new ExitCallback(this));
	}

	public void exit() {
		// Ends the activity and then the whole process, so static state such as currMIDlet does
		// not carry over.
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	public Context getContext() {
		return getBaseContext();
	}

	/**
	 * Strips one leading slash so J2ME-style resource paths map to asset names. A missing asset
	 * yields an empty stream instead of null or an exception, so callers read zero bytes.
	 */
	public InputStream getInputStream(String fileName) {
		InputStream inputStream = null;
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		try {
			inputStream = getAssets().open(fileName);
		} catch (IOException e) {
			byte temp[] = new byte[0];
			System.out.println("err open file: " + fileName);
			e.printStackTrace();
			inputStream = new ByteArrayInputStream(temp);
		}
		return inputStream;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public ShanZhaiView view;
	public Bundle savedInstanceState;

	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		this.newConfig = newConfig;
		Display display = getWindowManager().getDefaultDisplay();
		// Re-sends the display size after a configuration change so the shared AndroidSystem holds
		// the current screen size.
		system.setScreen(display.getWidth(), display.getHeight());
	}

	public void onCreate(Bundle savedInstanceState) {
		_7723.toast(this);
		System.out.println("onCreate()");
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
		instance = this;
		if (system == null) {
			system = new AndroidSystem();
		}
		system.setActivity(this);
		Display display = getWindowManager().getDefaultDisplay();
		// Window features must be requested before setContentView, which initContentView calls
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		system.setScreen(display.getWidth(), display.getHeight());
		initContentView();
		// The music setting is read only after initializeApp. Starting sound needs
		// SimpleGame.instance to exist by this point.
		GameInterface.initializeApp(this);
		if(GameInterface.isMusicEnabled()) {
			Global.enableSound = true;
			SimpleGame.instance.playSound(); 
		}else{
			Global.enableSound = false;
		}
	}

	protected void onDestroy() {
		System.out.println("onDestroy()");
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = true;
		switch (keyCode) {
		// Back never closes the activity directly. It shows the exit prompt, hides the canvas,
		// pauses the game and returns true to consume the key.
		case KeyEvent.KEYCODE_BACK: {
			chinaMobileExitGame();
			MainLet.instance.canvas.hideNotify();
			SimpleGame.instance.pause();
			break;
		}
		default: {
			isFinish = super.onKeyDown(keyCode, event);
		}
		}
		return isFinish;
	}

	protected void onPause() {
		System.out.println("onPause()");
		// Pause and resume reach the game as hideNotify and showNotify on the MIDlet's display.
		ShanZhaiActivity.currMIDlet.getMidletAccess().getDisplayAccess()
				.hideNotify();
		super.onPause();
	}

	protected void onRestart() {
		System.out.println("onRestart()");
		super.onRestart();
	}

	protected void onResume() {
		System.out.println("onResume()");
		ShanZhaiActivity.currMIDlet.getMidletAccess().getDisplayAccess()
				.showNotify();
		super.onResume();
	}

	protected void onStop() {
		System.out.println("onStop()");
		super.onStop();
	}

	public int JifeiAnimation = 0;

	/**
	 * The pay dialog is shown later from handler's handleMessage.
	 * JifeiAnimation is set first so it already holds i by then.
	 */
	public void order(int i) {
		System.out.println("发送order-----------");
		JifeiAnimation = i;
		Message msg = new Message();
		msg.what = SHOW_PAY_DIALOG;
		handler.sendMessage(msg);
	}

	HashMap midlets = new HashMap();
}

/*
 * Provides the Android surface the game is drawn on and receives its touches. repaint locks the
 * holder's canvas and clears it to black. paint then copies the AndroidSystem back-buffer bitmap
 * from its game rectangle into its screen rectangle, shifted by SimpleGame's shock offset, and the
 * frame is posted. Touches go to AndroidSystem.checkPointEvent and are always consumed. The KEY_
 * constants hold the standard J2ME key codes, and reflectOrder lists them in a fixed order.
 */
package com.nordanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordanex.achieve.AndroidSystem;
import com.nordanex.tool.multipoint.WrapMotionEvent;

import framework.SimpleGame;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

public class ShanZhaiView extends SurfaceView implements SurfaceHolder.Callback {

	public SurfaceHolder mHolder;
	public Paint mPaint = new Paint();
	public String vender = "market://search?q=pub:example-publisher";

	public ShanZhaiView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// The Graphics wrapper is created once here; repaint swaps in each newly locked canvas
		// before drawing.
		g = new Graphics(mHolder.lockCanvas());
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Stores the launcher activities installed on the device in mApps.
		this.mApps = ShanZhaiActivity.getInstance().getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	public Graphics g;

	public static final int KEY_NUM0 = 48;

	public static final int KEY_NUM1 = 49;

	public static final int KEY_NUM2 = 50;

	public static final int KEY_NUM3 = 51;

	public static final int KEY_NUM4 = 52;

	public static final int KEY_NUM5 = 53;

	public static final int KEY_NUM6 = 54;

	public static final int KEY_NUM7 = 55;

	public static final int KEY_NUM8 = 56;

	public static final int KEY_NUM9 = 57;

	public static final int KEY_STAR = 42;

	public static final int KEY_POUND = 35;

	public static final int KEY_UP = -1;

	public static final int KEY_DOWN = -2;

	public static final int KEY_LEFT = -3;

	public static final int KEY_RIGHT = -4;

	public static final int KEY_FIRE = -5;

	public static final int KEY_CMDLEFT = -6;

	public static final int KEY_CMDRIGHT = -7;
	public int[] reflectOrder = { KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT,
			KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_NUM0, KEY_FIRE,
			KEY_STAR, KEY_POUND, KEY_CMDLEFT, KEY_CMDRIGHT, KEY_NUM2, KEY_NUM4,
			KEY_NUM6, KEY_NUM8 }; 

	public void draw(Context context, GL10 gl) {
		
	}

	private int keyPoint;

	/**
	 * Takes whatever AndroidSystem.instance holds when the view is constructed and keeps that
	 * reference.
	 */
	public AndroidSystem system = AndroidSystem.instance;

	public boolean onTouchEvent(MotionEvent event) {
		system.checkPointEvent(event);
		if (AndroidSystem.showJoyStick) {
			onJoyStickTouchEvent(event);
		}
		// Returning true keeps the later move and up events of the same gesture coming to this
		// view.
		return true;
	}

	public void onJoyStickTouchEvent(final MotionEvent event) {
		event.getX(0);
		event.getY(0);
		event.getX(1);
		event.getY(1);
		WrapMotionEvent.wrap(event).getAction();
	}

	public void paint(Graphics g) {
		// Turns on anti-aliasing and bitmap filtering, which smooths the scaled copy from the game
		// rectangle to the screen rectangle.
		g.canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		system.offx = SimpleGame.shockX;
		system.offy = SimpleGame.shockY;
			// The shake offset is undone after the draw so that later drawing on this canvas is
			// not shifted.
			g.canvas.translate(system.offx, system.offy);
			g.canvas.drawBitmap(system.buff.bitmap, system.game, system.screen,g.fillPaint);
			g.canvas.translate(-system.offx, -system.offy);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 刷新屏幕
	 */
	public void repaint() {
		Canvas canvas=mHolder.lockCanvas();
		// lockCanvas returns null while the surface is not ready; that frame is then skipped with
		// a log line.
		if(canvas!=null){
			g.canvas=canvas;
			// Clearing to black first leaves black wherever the screen rectangle and the shock
			// shift do not cover the surface.
			g.setColor(0);
			g.fillRect(0, 0, AndroidSystem.SCREEN_WIDTH,
					AndroidSystem.SCREEN_HEIGHT);
			paint(g);
			mHolder.unlockCanvasAndPost(canvas);
		}else{
			System.out.println(canvas+" canvas paint error!");
		}
	}

	public List mApps;
}

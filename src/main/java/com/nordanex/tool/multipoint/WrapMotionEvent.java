package com.nordanex.tool.multipoint;

import android.view.MotionEvent;

/**
 * A MotionEvent seen through the multi-touch calls; Android has them all, so each call is passed
 * on.
 */
public class WrapMotionEvent {
	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	/** The action with the pointer index in its upper bits. */
	public int getAction() {
		return event.getAction();
	}
}

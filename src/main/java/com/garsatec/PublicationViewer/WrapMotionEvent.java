/*
 * Each read is passed unchanged to the held MotionEvent; wrap makes a new wrapper for each event,
 * and the protected constructor lets a subclass wrap one too.
 */
package com.garsatec.PublicationViewer;

import android.view.MotionEvent;

/**
 * The touch event as TouchImageView reads it, with the multi-pointer reads of MotionEvent.
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	/**
	 * The raw action, pointer index bits included; mask it with ACTION_MASK before comparing with
	 * pointer actions.
	 */
	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	/**
	 * pointerIndex must be below the event's pointer count, or MotionEvent throws.
	 */
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}

/*
 * Stand-in for the flip viewer's modified copy of the FlipView library, which no registry serves.
 * The flip animation (a renderer) is not rebuilt: this is a plain view that shows the adapter's
 * view at the current position, moves to the next or previous one on a horizontal swipe while
 * active, and tells the listener of each view it shows. Only the members the app calls are here.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private Adapter adapter;
	private ViewFlipListener listener;
	private int position = 0;
	private boolean active = true;
	private float downX;
	private final int touchSlop;

	public FlipViewController(Context context, int flipOrientation, int width) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAnimationBitmapFormat(Bitmap.Config format) {
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		this.listener = listener;
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		setSelection(position);
	}

	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		this.position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		refreshAllPages();
	}

	/** Builds the current view again from the adapter. */
	public void refreshAllPages() {
		if (adapter == null || adapter.getCount() == 0)
			return;
		removeAllViews();
		View view = adapter.getView(position, null, this);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (listener != null)
			listener.onViewFlipped(view, position);
	}

	/** Fills the space that the parent offers, so that every view of the adapter fills the flip area. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	/** While not active (a zoomed page) swipes stay with the page. */
	public void ActivateFlipView(boolean active) {
		this.active = active;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return active && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		if (active && event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			if (dx < -touchSlop && position < adapter.getCount() - 1)
				setSelection(position + 1);
			else if (dx > touchSlop && position > 0)
				setSelection(position - 1);
		}
		return true;
	}
}

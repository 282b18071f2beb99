/*
 * Keeps exactly three child rows, previous, selected and next, which setSelection rebuilds on
 * every change. A drag of one row height (a third of the view) steps the selection. A short tap in
 * the top or bottom third steps towards that row. setAdapter must come before any selection or
 * drag, since setSelection reads the adapter.
 */
package com.zalrelix.common.widgets.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Vertical wheel showing the selected item between its two neighbours. Dragging up or down by a
 * row, or tapping a neighbour, moves the selection; with scroll cycle on it wraps around.
 */
public class WheelView extends TosGallery {
	private SpinnerAdapter mAdapter;
	private boolean mScrollCycle;
	private int mSelected;
	private float mDownY, mLastY;
	private OnItemSelectedListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	public void setSelection(int position) {
		int n = mAdapter.getCount();
		if (n == 0) return;
		// When cyclic, -1 with 12 items becomes 11; otherwise the position is clamped to 0..n-1.
		mSelected = mScrollCycle ? (position % n + n) % n : Math.max(0, Math.min(n - 1, position));
		removeAllViews();
		for (int i = mSelected - 1; i <= mSelected + 1; i++) {
			int p = mScrollCycle ? (i + n) % n : i;
			// Past an end in non-cyclic mode, a hidden placeholder row built from the selected
			// item keeps three rows, so the selected row stays in the middle.
			View row = mAdapter.getView(p >= 0 && p < n ? p : mSelected, null, this);
			row.setVisibility(p >= 0 && p < n ? VISIBLE : INVISIBLE);
			row.setAlpha(i == mSelected ? 1f : 0.35f);
			addView(row);
		}
		// The listener is told on every rebuild, including from setAdapter and when the position
		// has not changed.
		if (mListener != null) mListener.onItemSelected(this, getChildAt(1), mSelected, mAdapter.getItemId(mSelected));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		int row = Math.max(1, getHeight() / 3);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - mLastY) >= row) {
				// Moving up selects the next item; resetting mLastY means each further row height
				// of drag adds one more step.
				setSelection(mSelected + (y < mLastY ? 1 : -1));
				mLastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A tap is total movement under a quarter row; ending in the top third selects the
			// previous item and in the bottom third the next.
			if (Math.abs(y - mDownY) < row / 4 && (y < row || y > 2 * row))
				setSelection(mSelected + (y < row ? -1 : 1));
			return true;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Squares the layout by measuring once with the parent's specs and then again with an exact spec
 * equal to the measured width on both axes.
 */
package com.zalrelix.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose height always equals its measured width.
 */
public class SquareLinearLayout extends LinearLayout {
	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The second pass lays the children out for the square size, not just the reported
		// dimensions.
		int side = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		super.onMeasure(side, side);
	}
}

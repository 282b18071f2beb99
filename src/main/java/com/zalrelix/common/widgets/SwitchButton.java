/*
 * Draws a two-half on/off switch entirely in its own onDraw: the filled half follows isChecked,
 * and each label setter redraws at once. The default size is 88 by 32 dp, and the parent's measure
 * specs may change it.
 */
package com.zalrelix.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as two halves: the left half carries the off label, the right half the on
 * label, and the half of the current state is filled. A tap toggles it (CompoundButton).
 */
public class SwitchButton extends CompoundButton {
	private String mTextLeft = "OFF";
	private String mTextRight = "ON";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setTextLeft(String text) {
		mTextLeft = text;
		invalidate();
	}

	public void setTextRight(String text) {
		mTextRight = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 88×32 dp unless the spec is exact or its at-most limit is smaller; at
		// density 2 that is 176×64 px.
		setMeasuredDimension(resolveSize((int) (88 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), half = w / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(isChecked() ? 0xFF00C000 : 0xFFA9A9A9);
		// Checked fills the right half green; unchecked fills the left half grey.
		canvas.drawRect(isChecked() ? half : 0, 0, isChecked() ? w : half, h, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		// The border uses the fill colour, and w - 1 and h - 1 keep its right and bottom edges
		// inside the view.
		canvas.drawRect(0, 0, w - 1, h - 1, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting the mean of descent and ascent centres the text
		// vertically.
		float y = h / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
		// The label on the filled half is drawn white and the other label in the view's text
		// colour.
		mPaint.setColor(isChecked() ? getCurrentTextColor() : Color.WHITE);
		canvas.drawText(mTextLeft, half / 2, y, mPaint);
		mPaint.setColor(isChecked() ? Color.WHITE : getCurrentTextColor());
		canvas.drawText(mTextRight, half * 3 / 2, y, mPaint);
	}
}

package com.zalrelix.common.widgets.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * A gallery of adapter items; its LayoutParams size the item views.
 */
public abstract class TosGallery extends TosAdapterView<SpinnerAdapter> {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

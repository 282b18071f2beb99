package com.zalrelix.common.widgets.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Base of the wheel views: a view group over an adapter that tells its listener which item is
 * selected.
 */
public abstract class TosAdapterView<T extends Adapter> extends LinearLayout {
	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

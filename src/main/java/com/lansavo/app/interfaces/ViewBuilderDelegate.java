package com.lansavo.app.interfaces;

import android.view.LayoutInflater;
import android.view.View;

/** Makes and fills the row views of a ConvertViewAdapter. */
public interface ViewBuilderDelegate<T> {
	View newView(LayoutInflater layoutInflater, T data);

	void bindView(View view, int position, T data);

	/** The view is about to show another item than data. */
	void releaseView(View view, T data);
}

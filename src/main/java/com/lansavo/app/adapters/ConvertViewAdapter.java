/*
 * Feeds a list view from a replaceable list of items and leaves making and filling rows to a
 * ViewBuilderDelegate. getView reuses a recycled row when it is given one and first lets the
 * delegate release the item that row last showed. It then records the new row-item pairing in a
 * weak map and binds the row.
 */
package com.lansavo.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansavo.app.interfaces.ViewBuilderDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/** A list adapter whose rows are made and filled by a ViewBuilderDelegate. */
public class ConvertViewAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ViewBuilderDelegate<T> delegate;
	private List<T> data = new ArrayList<T>();
	/**
	 * Weak keys let a row that the list view drops leave the map without an explicit removal.
	 */
	private final WeakHashMap<View, T> shown = new WeakHashMap<View, T>();

	public ConvertViewAdapter(LayoutInflater inflater, ViewBuilderDelegate<T> delegate) {
		this.inflater = inflater;
		this.delegate = delegate;
	}

	/** Shows these items instead of the current ones. */
	public void update(List<T> list) {
		data = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = data.get(position);
		View view = convertView;
		if (view == null) {
			view = delegate.newView(inflater, item);
		} else if (shown.get(view) != null && shown.get(view) != item) {
			delegate.releaseView(view, shown.get(view));
		}
		shown.put(view, item);
		delegate.bindView(view, position, item);
		return view;
	}
}

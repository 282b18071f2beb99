package com.lansavo.app.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The panel of an ExpandTabView: a single-choice list of the entries ("name" shown, "id" reported).
 * A tap marks the entry and reports its id and name.
 */
public class ExpandListView extends ListView {

	public interface OnSelectListener {
		void getValue(String id, String showText);
	}

	private final ArrayList<HashMap<String, String>> items;
	private String mDistance;
	private OnSelectListener onSelectListener;

	public ExpandListView(Context context, ArrayList<HashMap<String, String>> items) {
		super(context);
		this.items = items;
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, String> item : items) {
			names.add(item.get("name"));
		}
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDistance = items.get(position).get("id");
				if (onSelectListener != null) {
					onSelectListener.getValue(mDistance, items.get(position).get("name"));
				}
			}
		});
	}

	/** The id of the entry to mark (see initDefaultSelect). */
	public void setmDistance(String id) {
		mDistance = id;
	}

	/** Marks the entry whose id was set with setmDistance. */
	public void initDefaultSelect() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).get("id").equals(mDistance)) {
				setItemChecked(i, true);
				setSelection(i);
				return;
			}
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}
}

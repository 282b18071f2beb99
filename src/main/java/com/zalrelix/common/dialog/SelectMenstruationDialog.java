/*
 * A custom dialog that shows an optional title over a list of strings and reports which row the
 * user taps. The caller supplies the strings with setSingleChoiceItems, and optionally a title
 * with setTitle, before the dialog is first shown. onCreate then inflates the layout, looks up the
 * title and list views, attaches the row-click handler and binds an adapter that reads the shared
 * string list. A tap dismisses the dialog and passes the row index to the listener given at
 * construction.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMenstruationDialog extends Dialog implements View.OnClickListener {
	private static String TAG_SelectMenstruationDialog = "SelectMenstruationDialog";
	private Context context 							= null;
	private TextView tv_title 							= null;
	private ListView lv_menstruation					= null;
	/**
	 * Read only once, in displayContents during onCreate, so a title set after the dialog has been
	 * created never reaches tv_title.
	 */
	private String mTitle 								= null;
	/**
	 * Filled by setSingleChoiceItems and read by the adapter on every getCount and getView call,
	 * so it must be set before the dialog is first shown.
	 */
	private List<String> mStringList					= null;
	private MyAdaptor mAdaptor 							= null;
	
    private SelectMenstruationDialogListener listener	= null;
	
	public interface SelectMenstruationDialogListener {
		public void actionOnSelectedItem(int which);
	}
	
	public SelectMenstruationDialog(Context context, int theme, SelectMenstruationDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	public SelectMenstruationDialog(Context context, SelectMenstruationDialogListener listener) {
		super(context, R.style.style_dialog);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: the content view must exist before setContents looks views up, and
		// setContents must run before setListeners and displayContents use lv_menstruation.
		setCustomView();
		setContents();
		setListeners();
		displayContents();
	}
	
	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_menstruation, null);
		setContentView(mView);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setContents() {
		tv_title 				= (TextView) findViewById(R.id.tv_title);
		lv_menstruation 		= (ListView) findViewById(R.id.lv_menstruation);
	}
	
	// listeners
	public void setListeners() {
		lv_menstruation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before the listener runs; position is the index into the array
				// last passed to setSingleChoiceItems.
				dismiss();
				listener.actionOnSelectedItem(position);
			}
		});
	}
	
	public void displayContents() {
		if(mTitle != null)
		{
			tv_title.setText(mTitle);
		}
		
		mAdaptor = new MyAdaptor(context);
		lv_menstruation.setAdapter(mAdaptor);
	}
	
	public void setSingleChoiceItems(String[] strings) 
	{
		// Each call replaces the list with a fresh copy of the array, and a null array throws
		// NullPointerException at strings.length.
		mStringList						= new ArrayList<String>();
		for(int i = 0; i < strings.length; i++)
		{
			mStringList.add(strings[i]);
		}
	}
	
    /**
     * baseAdapter
     */
    private class MyAdaptor extends BaseAdapter {
    	private LayoutInflater mInflater 	= null;
    	private Context mContext			= null;

    	public MyAdaptor(Context context) {
    		this.mContext 		= context;
    	}

    	@Override
    	public int getCount() {
    		return mStringList.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return mStringList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		View row = convertView;
    		// A recycled row carries its ViewHolder in its tag, so only newly inflated rows pay
    		// for the view lookups; the text is rebound in both cases.
    		if (row == null) {
    			holder = new ViewHolder();
				row = View.inflate(context, R.layout.dialog_select_menstruation_row, null);
				holder.ll_row = (LinearLayout) row.findViewById(R.id.ll_row);
				holder.tv_1 = (TextView) row.findViewById(R.id.tv_1);
    			row.setTag(holder);
    		} else {
    			holder = (ViewHolder) row.getTag();
    		}

    		holder.tv_1.setText(mStringList.get(position));
    		return row;
    	}
    }

    // viewHolder 
    public final class ViewHolder	 {
	    public LinearLayout ll_row						= null;
	    public TextView tv_1							= null;
	}
    
	/** 設定listView高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int viewCount = listAdapter.getCount();

		for (int i = 0; i < viewCount; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height
			// rather than one limited by the list.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is the rows' total, plus one divider between each pair of rows, plus 10 px;
		// three 40 px rows with 2 px dividers give 120 + 4 + 10 = 134.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
		listView.setLayoutParams(params);
	}
}

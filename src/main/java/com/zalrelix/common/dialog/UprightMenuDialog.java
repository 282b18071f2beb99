/*
 * A menu dialog pinned near the top right of the screen that lists rows of icons and labels and
 * reports the tapped row. The caller passes parallel icon and label arrays with
 * setSingleChoiceItems before the dialog is first shown. onCreate inflates the frame, and
 * setCustomView then finds the list, attaches the click handler, sizes and places the window, and
 * binds the adapter. The adapter reads the dialog's shared icon and label lists. A tap dismisses
 * the dialog and passes the row index to the listener given at construction.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.util.MyDisplayUtility;

import java.util.ArrayList;
import java.util.List;

public class UprightMenuDialog extends Dialog implements View.OnClickListener {
	private static String TAG_UprightMenuDialog = "UprightMenuDialog";
	private Context context 										= null;
	private ListView lv_1 											= null;
	/**
	 * Icon resource ids, parallel to mStringList; row i shows mImageList[i] beside
	 * mStringList.get(i).
	 */
	private int[] mImageList 										= null;
	private List<String> mStringList								= null;
	private MyAdaptor mAdaptor 										= null;
	/**
	 * Copied into the adapter's selectedItem when the adapter is built in displayContents.
	 */
	private int mPosition 											= 0;
    
    private UprightMenuDialogListener listener	= null;
	
	public interface UprightMenuDialogListener {
		public void OnSelectedItem(int position);
	}

	public UprightMenuDialog(Context context, int theme, UprightMenuDialogListener listener) {
		super(context, theme);
		this.context 		= context;
		this.listener 		= listener;
	}
	
	public UprightMenuDialog(Context context, UprightMenuDialogListener listener) {
		super(context, R.style.style_dialog);
		this.context 		= context;
		this.listener 		= listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomView();
	}
	
	private void setCustomView() {
		// The steps after inflation run in a fixed order: lv_1 must be found first, because
		// setListeners, setDialogAttributes and displayContents all use it.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upright_menu_frame, null);
		setContentView(mView);
		
		setContents();
		setListeners();
		setDialogAttributes();
		displayContents();
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	public void setContents() {
		lv_1 				        				= (ListView) findViewById(R.id.lv_1);
	}
	
	// listeners
	private void setListeners() {
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before the listener runs; position indexes the arrays passed
				// to setSingleChoiceItems.
				dismiss();
				listener.OnSelectedItem(position);
			}
		});
	}
	
	/**
	 * Must be called before the dialog is first shown. The image array must be at least as long as
	 * the string array, because getView indexes icons by the label's row.
	 */
	public void setSingleChoiceItems(int[] image, String[] strings, int position) 
	{
		mPosition						= position;
		
		mImageList 											= new int[image.length];
		for(int i = 0; i < image.length; i++)
		{
			mImageList[i] = image[i];
		}
		
		mStringList						= new ArrayList<String>();
		for(int i = 0; i < strings.length; i++)
		{
			mStringList.add(strings[i]);
		}
	}
	
	public void displayContents() {
		// With no items set, no adapter is attached, so the list stays empty and keeps its layout
		// height.
		if(mStringList != null)
		{
			mAdaptor = new MyAdaptor(context);
			lv_1.setAdapter(mAdaptor);
			setListViewHeightBasedOnChildren(lv_1);
		}
	}
	
	public void setDialogAttributes() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// set dialog appearance.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// On screens at least 480 px wide, the window takes two thirds of the width and its right
		// edge meets the screen's; at 1080 px the width is 720 and x is 360.
		if(dm.widthPixels >= 480)
		{
			params.x = dm.widthPixels - dm.widthPixels * 2 / 3;
			params.width = dm.widthPixels * 2 / 3;
		}
		else
		{
			// Narrower screens get a fixed 320 px window, still right-aligned; at 400 px, x is 80.
			params.x = dm.widthPixels - 320;
			params.width = 320;			
		}
		
		// The window sits 50 dp below the top, converted to pixels for this display.
		params.y = MyDisplayUtility.dip2px(context, 50);
		
		params.alpha = 1.0f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		getWindow().setAttributes(params);
	
		// set layout parameter.
		ViewGroup.LayoutParams margin_params = lv_1.getLayoutParams();
		// The list is given the window's width so that its rows fill the dialog.
		margin_params.width = params.width;
		lv_1.setLayoutParams(margin_params);
	}
	
    /**
     * baseAdapter
     */
    private class MyAdaptor extends BaseAdapter {
    	private int selectedItem 			= -1;
    	
    	public MyAdaptor(Context context) {
    		this.selectedItem 			= mPosition;
    	}
    	
        public void setSelectedItem(int selectedItem) {
        	this.selectedItem = selectedItem;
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
    		if (row == null) {
    			holder = new ViewHolder();
				row = View.inflate(context, R.layout.dialog_upright_menu_row, null);
				holder.ll_row = (LinearLayout) row.findViewById(R.id.ll_row);
				holder.ll_1 = (LinearLayout) row.findViewById(R.id.ll_1);
				holder.iv_1 = (ImageView) row.findViewById(R.id.iv_1);
				holder.tv_1 = (TextView) row.findViewById(R.id.tv_1);
    			row.setTag(holder);
    		} else {
    			holder = (ViewHolder) row.getTag();
    		}

			// Background, ellipsizing, single-line mode and text colour are applied on every bind,
			// so reused and newly inflated rows look the same.
			holder.ll_row.setBackground(context.getResources().getDrawable(R.drawable.selector_linearlayout_noround));
			
			holder.iv_1.setImageResource(mImageList[position]);
			
			holder.tv_1.setEllipsize(TextUtils.TruncateAt.END);
			holder.tv_1.setSingleLine(true);
			holder.tv_1.setTextColor(context.getResources().getColor(R.color.white));
			holder.tv_1.setText(mStringList.get(position));
    		return row;
    	}
    }
    
    /** 宣告ListView提供的ViewHolder，用來儲存listView中的物件 */
    public final class ViewHolder	 {
	    public LinearLayout ll_row						= null;
	    public LinearLayout ll_1						= null;
	    public TextView tv_1							= null;
	    public ImageView iv_1							= null;
	}
    
    /** 動態設定listView高度 */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int viewCount = listAdapter.getCount();
        // at most six rows are measured; the rest scroll
        if(viewCount >= 6)
        {
        	viewCount = 6;
        }

        for (int i = 0; i < viewCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the measured rows plus dividers between them; ten 48 px rows with 1 px
        // dividers are capped at six, giving 288 + 5 = 293.
        params.height = totalHeight + (listView.getDividerHeight() * (viewCount - 1));
        listView.setLayoutParams(params);
    }
}

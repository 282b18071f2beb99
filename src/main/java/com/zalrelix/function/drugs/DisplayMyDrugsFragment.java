/*
 * Lists the current user's saved drugs, lets a tap open a drug's details and lets a long press
 * delete the drug after a confirmation. Rows are loaded only when two flags are both true:
 * isPrepared, which is set when the view is inflated, and isVisible, which follows the pager's
 * visibility hint. refreshMyDrugs reads the user's records through MyDrugsDBHelper and looks up
 * each drug name through DrugDBHelper. It stores the rows in mRecords, which the inner adapter
 * reads directly. A delete removes the row from mRecords and from the database, without reloading.
 */
package com.zalrelix.function.drugs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.MyDrugsDB;
import com.zalrelix.common.db.MyDrugsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisplayMyDrugsFragment extends WeCareBaseFragment 
{
	private static String TAG_DisplayMyDrugsFragment="DisplayMyDrugsFragment";
	
	// Data is only loaded once the view exists and the page is visible
	protected boolean isPrepared = false;
	/**
	 * Mirrors the last value passed to setUserVisibleHint; the owning pager toggles it as pages
	 * change.
	 */
	protected boolean isVisible = false;	
	
	private int count = 0;
	
    private ListView lv_mydrugs;
    /**
     * Replaced by a new instance on every refresh, so its selected position starts again at -1
     * after each reload.
     */
    private MyDrugsAdapter mMyDrugsAdaptor;
    
	private MyDrugsDBHelper mMyDrugsDBHelper;
	private DrugDBHelper myDrugsDBHelper;
    
    /**
     * Shared by the fragment and MyDrugsAdapter: getCount, getItem and getView all read this
     * field, not a copy. Replacing it changes what the adapter shows.
     */
    private List<HashMap<String, Object>> mRecords; 

    public DisplayMyDrugsFragment()
    {
        Log.d(TAG_DisplayMyDrugsFragment, "----BPDisplay_ChartFragment()");
	}	
    
	public static final DisplayMyDrugsFragment newInstance(Bundle args) 
	{ 
		Log.d(TAG_DisplayMyDrugsFragment, "----newInstance");
		DisplayMyDrugsFragment f = new DisplayMyDrugsFragment(); 
		f.setArguments(args); 
		return f; 
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		View view = inflater.inflate(R.layout.mydrugs_display_frame, null); 
		Log.d(TAG_DisplayMyDrugsFragment, "----onCreateView");
		
		isPrepared = true;
		
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_DisplayMyDrugsFragment, "----onActivityCreated");
    }

    public void onStart() 
    {
    	super.onStart();
    	Log.d(TAG_DisplayMyDrugsFragment, "----onStart");
		// Both helpers must exist before refreshMyDrugs, because getData reads through them.
		mMyDrugsDBHelper=new MyDrugsDBHelper(context);
		myDrugsDBHelper=new DrugDBHelper(context);
    	refreshMyDrugs();	
    }
	
	public void onResume() 
	{
		super.onResume();
		Log.d(TAG_DisplayMyDrugsFragment, "----onResume");
	}
	
	/**
	 * The pager calls this with true for the page it shows and false for the one it leaves. Only
	 * the true case loads data.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		if(isVisibleToUser)
		{
			isVisible = true;
			onVisible();
		}
		else
		{
			isVisible = false;
			onInvisible();
		}
	}
	
	protected void onVisible()
	{
		refreshMyDrugs();
	}
	
	protected void onInvisible()
	{
	}
	
	public void setContents()
	{
		super.setContents();
        lv_mydrugs=(ListView)getView().findViewById(R.id.lv_mydrugs);
        lv_mydrugs.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
	}
	
	@Override
	public void setListeners()
	{
		super.setListeners();

		lv_mydrugs.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mMyDrugsAdaptor.setSelectedItem(position);
	    		mMyDrugsAdaptor.notifyDataSetInvalidated();
	    		HashMap<String, Object> r_map = (HashMap<String, Object>)mMyDrugsAdaptor.getItem(position);
	    		
	    		// These keys and their Integer types must match what getData puts into each row
	    		// map, or the casts fail.
	    		int r_id = (Integer)r_map.get("_id");
	    		int r_user_id = (Integer)r_map.get("user_id");
	    		int r_drugtype_id = (Integer)r_map.get("drugtype_id");
	    		int r_drugid = (Integer)r_map.get("drugid");
	    		String drugname = (String)r_map.get("tv_drugname");
	    		
	    		Bundle bundle = new Bundle();
	    		// Passes a "yes" flag with the row's ids and name so DisplayDrugActivity can tell
	    		// it was opened from this list.
	    		bundle.putString("fromDisplayMyDrugsActivity", "yes");
	    		
	    		bundle.putInt("_id", r_id);
	    		bundle.putInt("user_id", r_user_id);
	    		bundle.putInt("drugtype_id",r_drugtype_id);
	    		bundle.putInt("drugid",r_drugid);
	    		bundle.putString("tv_drugname", drugname );
	    		
	    		Intent intent = new Intent(context, DisplayDrugActivity.class);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
			}
		});	    
		
		lv_mydrugs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mMyDrugsAdaptor.setSelectedItem(position);
	    		mMyDrugsAdaptor.notifyDataSetInvalidated();
	    		
	    		HashMap<String, Object> r_map = (HashMap<String, Object>)mMyDrugsAdaptor.getItem(position);
	    		int r_id = (Integer)r_map.get("_id");
	    		final int r_user_id = (Integer)r_map.get("user_id");
	    		int r_drugtype_id = (Integer)r_map.get("drugtype_id");
	    		final int r_drugid = (Integer)r_map.get("drugid");
	    		String drugname = (String)r_map.get("tv_drugname");
	    		
	    		// The drug name becomes the dialog's prompt text.
	    		String str_prompt=drugname;
	    		
	 			MyAlertDialog mMyAlertDialog=new MyAlertDialog(context, R.style.style_dialog,R.string.drugs_mydrugbox_delete,
						str_prompt,new MyAlertDialog.MyAlertDialogListener()
				{
					@Override
					public void onClose(int result) 
					{
						switch(result)
						{
							case android.app.AlertDialog.BUTTON_POSITIVE:
							    // Remove from list
								mRecords.remove(mMyDrugsAdaptor.getSelectedItem());
								mMyDrugsAdaptor.notifyDataSetInvalidated();	
								lv_mydrugs.invalidate();
								 
								// Remove DB
								mMyDrugsDBHelper.deleteMyDrugs(r_user_id, r_drugid);
							   	break;
							case android.app.AlertDialog.BUTTON_NEUTRAL:
							   	break;
							case android.app.AlertDialog.BUTTON_NEGATIVE:
							   	break;
							default:
							   	break;
						}						
					}
				});

				mMyAlertDialog.show();
				// Returning true consumes the long press, so the tap listener does not also open
				// the detail screen.
				return true;
			}
	    });  			
	}
	
	/**
	 * Does nothing unless the view exists and the page is visible. Otherwise it rebuilds mRecords
	 * from the database and attaches a new adapter.
	 */
	public void refreshMyDrugs() 
	{
		if(isPrepared && isVisible) 
		{
			mRecords = getData();
	    	mMyDrugsAdaptor = new MyDrugsAdapter(context);
	        lv_mydrugs.setAdapter(mMyDrugsAdaptor);
		}
	}	
	
	/**
	 * Builds one map per stored record, with keys _id, user_id, drugtype_id, drugid and
	 * tv_drugname. It returns an empty list when mLocalUserDataService is null.
	 */
	private List<HashMap<String, Object>> getData()
	{
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if(mLocalUserDataService != null)
		{
			//Read current user's ID
			int r_user_id=mLocalUserDataService.mCurrentUser.getUserid();
					
		    // Read user's drugs
			MyDrugsDB[] r_mydrugs=mMyDrugsDBHelper.readMyDrugs(r_user_id);
		    for(int i=0; i<r_mydrugs.length; i++) 
		    {
		     	HashMap<String, Object> map = new HashMap<String, Object>();

		    	map.put("_id", r_mydrugs[i].get_id());		     				    	
		     	map.put("user_id", r_mydrugs[i].getUser_id());
		     	map.put("drugtype_id", r_mydrugs[i].getDrugtype_id());
		     	map.put("drugid", r_mydrugs[i].getDrug_id());

		    	// The display name is looked up in the drug table by drug id for each record, so
		    	// one lookup runs per row.
		    	map.put("tv_drugname", myDrugsDBHelper.readDrug(r_mydrugs[i].getDrug_id()).getDrugname());
		    	
		     	list.add(map);		
		    }
		}

	    return list;
	}	    
    
    private class MyDrugsAdapter extends BaseAdapter 
    {  
    	private LayoutInflater mInflater = null;
    	/**
    	 * -1 means no row selected yet. Taps and long presses set it before the adapter is
    	 * invalidated.
    	 */
    	private int selectedItem = -1;
		
    	private Context mContext = null;    	
   	
		private MyDrugsAdapter(Context context) 
        {  
			mInflater = LayoutInflater.from(context);
			mContext = context;
        }  
		
        public void setSelectedItem(int selectedItem) 
        {//设置选中位置项
            this.selectedItem = selectedItem;
        }  
        
        public int getSelectedItem() 
        {//获取选中位置项
            return this.selectedItem;
        }          
        
        @Override  
        public int getCount() 
        {  
            return mRecords.size();  
        }  

        @Override  
        public Object getItem(int position) 
        {  
            return mRecords.get(position);
        }  

        @Override  
        public long getItemId(int position) 
        {  
            // The position doubles as the id, so ids shift when a row is removed.
            return position;  
        }  

        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) 
        {  
            View v = convertView;  
        	
        	ViewHolder holder = null;
        		
            // Reuse the recycled row view when available
            if (convertView == null)  
            {  
                holder = new ViewHolder();
                v= View.inflate(mContext.getApplicationContext(), R.layout.mydrugs_display_row, null);
                holder.ll_drugitem_table_row = (LinearLayout)v.findViewById(R.id.ll_drugitem_table_row);
            	holder.tv_drugname=(TextView)v.findViewById(R.id.tv_drugname);// 标题 
            	holder.iv_imageview=(ImageView)v.findViewById(R.id.iv_imageview);// 图像	            
            	
            	v.setTag(holder);                
            }
            else
            {
                holder = (ViewHolder)v.getTag();
            }
            
            // The theme background and text colour are applied on every bind, so recycled rows
            // also pick up the current theme.
            holder.ll_drugitem_table_row.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
    	    holder.tv_drugname.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));          	
        	// The row shows only the name stored under tv_drugname. The ImageView in the holder is
        	// not set here.
        	holder.tv_drugname.setText((String) mRecords.get(position).get("tv_drugname")); 

            return v;  
        }          	
    }

  	// ListView row views
  	public final class ViewHolder 
  	{      
  	    public ImageView iv_imageview;	  	    
  		public LinearLayout ll_drugitem_table_row;
  	    public TextView tv_drugname;
  	}  		
}

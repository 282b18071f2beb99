/*
 * Shows the current user's stored messages in a list. When the screen starts, getData reads the
 * user's rows from MessageDBHelper and copies each into a HashMap keyed by column name, held in
 * mData. refreshMessages then builds a new adapter over mData. The adapter reads mData directly,
 * shows each row's msgid, msgtype and msgtext in three text views, and reuses row views through a
 * ViewHolder kept as the view tag. Tapping a row records its position as the adapter's selected
 * item and redraws the list.
 */
package com.zalrelix.function.mycenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.MessageDB;
import com.zalrelix.common.db.MessageDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends WeCareBaseActivity{
	private static String TAG_MessageActivity = "MessageActivity";
	
	/**
	 * Created in onCreate; getData reads every message through it.
	 */
	private MessageDBHelper mMessageDBHelper;
	
	private ListView lv_messages;
	
	/**
	 * Shared with MyMessagesAdapter, which reads this outer field rather than a copy, so it must
	 * be assigned before an adapter is attached.
	 */
	private List<HashMap<String, Object>> mData;
    private MyMessagesAdapter mAdaptor;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_display_frame);
        
        mMessageDBHelper = new MessageDBHelper(this);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		setTitle(R.string.personal_center_myinbox, true, false);
		
		// Runs on every start, so messages stored while the screen was hidden appear on return.
		refreshMessages(mLocalUserDataService.mCurrentUser.getUserid());
		
	}
	
	@Override
	public void setContents() {
    	super.setContents();
    	
    	lv_messages = (ListView) findViewById(R.id.lv_messages);
    	
	}
	
	@Override
    public void setListeners() {
    	super.setListeners();
    	
    	lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A list-level tap and the row listener in getView both store the position and
				// redraw; this needs mAdaptor, which exists only once refreshMessages has run.
				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetChanged();
			}

			 
		});
    }
	
	
	/**
	 * Relies on lv_messages having been set in setContents. A new adapter is built on each call,
	 * so any earlier selection returns to -1.
	 */
	public void refreshMessages(int my_userid) {
		mData = getData(my_userid);
    	mAdaptor = new MyMessagesAdapter(mContext);
    	lv_messages.setAdapter(mAdaptor);
	}

	
	/**
	 * Two stored messages give a list of two maps, each with the five keys below; an empty array
	 * gives an empty list and the list shows no rows.
	 */
	private List<HashMap<String, Object>> getData(int my_userid) {	  
		
	    List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	    
	    MessageDB[] r_messages = mMessageDBHelper.readMessages(my_userid);
	    
	    @SuppressWarnings("unchecked")
		HashMap<String, Object> map=null;
	    
	    for (int i=0; i<r_messages.length; i++)
	    {
	    	map=new HashMap<String, Object>();
	    	map.put("_id", r_messages[i].get_id());
	    	map.put("userid", r_messages[i].getUserid());
	    	map.put("msgid", r_messages[i].getMsgid());
	    	map.put("msgtype", r_messages[i].getMsgtype());
	    	map.put("msgtext", r_messages[i].getMsgtext());
	    	list.add(map);
	    }
	    
	    return list;
	}

	
	 public final class ViewHolder{
	 	
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public LinearLayout ll_message_row;
    }
	
	private class MyMessagesAdapter extends BaseAdapter {
		
    	private LayoutInflater mInflater = null; 

    	private Context mContext;
        /**
         * Any negative value means nothing is selected, and getSelectedItem returns null for it.
         */
        private int selectedItem = -1;


        private MyMessagesAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
    		mContext = context;
        }

        public void setSelectedItem( int arg2 ){
                this.selectedItem = arg2;
        }

        
        public Object getSelectedItem(){
                if( selectedItem < 0 )
                        return null;
                else
                        return mData.get(selectedItem);
        }
        
        public int getSelectedItemId(){
        	return selectedItem;
        }
        

		@Override
		public int getCount() {
			return mData.size();
		}


		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The id is the position itself, so it refers to a different message after mData is
			// replaced.
			return position;
		}


		/**
		 *  ListView
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder=null;
			View view;
			
			// A null convertView means no recycled row, so one is inflated and its views are
			// cached in a ViewHolder stored as its tag; otherwise the tag from the earlier inflate
			// is reused.
			if (convertView == null)
			{
				holder = new ViewHolder();


				view = View.inflate(getApplicationContext(), R.layout.message_display_row, null);
				
				holder.ll_message_row = (LinearLayout) view.findViewById(R.id.ll_message_row);
				holder.tv_1 = (TextView)view.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView)view.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView)view.findViewById(R.id.tv_3);

				view.setTag(holder);

			} else  {
				
				view = convertView;
				holder = (ViewHolder) view.getTag();
				
			}
			
        	// Set again on each bind because a recycled row may last have shown another position;
        	// the listener captures this call's position.
        	holder.ll_message_row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelectedItem(position);
					notifyDataSetChanged();
				}
			});
			
			// The map values are Objects, so msgid and msgtype go through String.valueOf, while
			// msgtext is cast straight to String.
			holder.tv_1.setText(String.valueOf(mData.get(position).get("msgid")));
			holder.tv_2.setText(String.valueOf(mData.get(position).get("msgtype")));
			holder.tv_3.setText((String) mData.get(position).get("msgtext"));
			
			return view;
		}

	}
	
}

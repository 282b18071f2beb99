/*
 * Reads a JSON array of test records from a file in the logs folder, shows them in a list with a
 * summary header, and lets the user store them in the daily-records database. The host activity's
 * intent supplies the header timestamp. A TestBoard, loaded from a config file name saved under a
 * RetrieveRecordsSubFragment1 key, turns each record's value, delta and cv into a result index and
 * string. Lifecycle order matters: onCreateView creates the user-data service, onActivityCreated
 * binds views and builds the TestBoard, and onResume parses the file into mRecords and fills the
 * screen. Both buttons call back to the host, which must implement OnClickSubFrame2NextListener
 * and be a RetrieveRecordsMainActivity.
 */
package com.zalrelix.function.managebox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyMessageDialog;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveRecordsSubFragment2 extends Fragment {
    
	private static String TAG_RetrieveRecordsSubFragment2 = "RetrieveRecordsSubFragment2";
	
    // Handle on layout
	private Context context;
	private LinearLayout ll_1, ll_2, ll_3;
	private TextView tv_111, tv_112, tv_121, tv_122, tv_131, tv_132;
	private ListView  lv_21;
	private TextView tv_31,tv_next;

	// Local data
	private LocalUserDataService mLocalUserDataService;
	
	// For callback to parent activity
	private OnClickSubFrame2NextListener mListener;

	// Adapter
	private MyAdaptor mMyAdaptor;
	
	// Test board
	private TestBoard mTestBoard;
	/**
	 * Name of the TestBoard config file, read from saved context in onActivityCreated and loaded
	 * before onResume first parses records.
	 */
	private String mConfigFileName;
		
    // Timestamp from intent
	private long ts;
	
	// Records read from the record file
	private List<HashMap<String, Object>> mRecords;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onCreateView");
        
        // The view is inflated with no parent, and its children are found later through the
        // activity's window in setContents, which needs the view to be attached already.
        View mView = inflater.inflate(R.layout.retrieve_records_subframe2, null);
        
        // The context is the host activity, and the LocalUserDataService built from it supplies
        // every theme colour and drawable used later, so it must exist before onActivityCreated
        // and onResume.
        context = getActivity();
        
        // user data
        mLocalUserDataService = new LocalUserDataService(context);
        
        return mView;
    }
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState); 
 
        // setContents must come first because setListeners dereferences tv_31 and tv_next.
        setContents();
        setListeners();
 
        // Get test configuration file name
        mConfigFileName = mLocalUserDataService.readStringKeyFromSavedContext("RetrieveRecordsSubFragment1_mConfigFileName");
        
        // The board is built here, before onResume calls getData1, which writes each parsed record
        // into mTestBoard.testStrip and reads results back.
        mTestBoard = new TestBoard();
        mTestBoard.readConfigFile(mConfigFileName);
    } 
    
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onAttach");
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
        	// The cast makes a host without the interface fail at attach time rather than on the
        	// first button click.
        	mListener = (OnClickSubFrame2NextListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnClickSubFrame2NextListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onCreate");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onResume");
        
        // initData must run first, because refreshDisplay and displayRecords read ts and mRecords.
        // Every resume re-reads the file and rebuilds the list.
        initData();
        refreshDisplay();
		displayRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onDestroy");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG_RetrieveRecordsSubFragment2, "-----onDetach");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the current timestamp
        savedInstanceState.putLong("ts", ts);
    }

    /*
     * Set up the contents of the activity's UI
     */
    public void setContents() {
    	Log.d(TAG_RetrieveRecordsSubFragment2, "-----setContents");
    	
    	// Lookups go through getActivity(), so they search the whole activity view tree, not only
    	// this fragment's view.
    	ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
    	ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
    	ll_3 = (LinearLayout) getActivity().findViewById(R.id.ll_3);
    	
    	tv_111 = (TextView) getActivity().findViewById(R.id.tv_111);
    	tv_112 = (TextView) getActivity().findViewById(R.id.tv_112);
    	tv_121 = (TextView) getActivity().findViewById(R.id.tv_121);
    	tv_122 = (TextView) getActivity().findViewById(R.id.tv_122);
    	tv_131 = (TextView) getActivity().findViewById(R.id.tv_131);
    	tv_132 = (TextView) getActivity().findViewById(R.id.tv_132);

    	lv_21 = (ListView) getActivity().findViewById(R.id.lv_21);

    	tv_31 = (TextView) getActivity().findViewById(R.id.tv_31);
    	tv_next = (TextView) getActivity().findViewById(R.id.tv_next);
    }
    
    public void setListeners() {
    	// Cancel goes straight to the host and saves nothing.
    	tv_31.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mListener.OnCancelSubFrame2();		
			}
    	});
    	
    	tv_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// saveRecords returns false only when there are no records. Either way a dialog
				// appears, and its positive button continues to OnClickSubFrame2Next.
				if (saveRecords()) {
					showMessageDialog(context.getResources().getString(R.string.info_saverecords_success));	
				} else {
					showMessageDialog(context.getResources().getString(R.string.info_saverecords_failure));
				}
			}
    	});
    }

    /*
     * Enable or disable the Next button
     */
	public void displayNextMessages(boolean bDisplay) {
		// Besides enabling or disabling the button, the text colour switches between the theme's
		// normal and disabled colours so the state is visible.
		tv_next.setEnabled(bDisplay);
		
		if (bDisplay == true) {
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		} else {
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
	}

    /*
     * Initialize the timestamp from the Intent and read the records
     */
    public void initData() {
    	// Get data from the Intent
    	Intent mIntent = getActivity().getIntent();
    	// getExtras can return null for an intent without extras, and then ts keeps its current
    	// value.
    	Bundle bundle = mIntent.getExtras();
    	
    	if (bundle != null) {
    		// get the time stamp of the event
    		ts = bundle.getLong("ts", 0);
    	}
		// Zero is both the default for a missing "ts" key and the field's initial value, so either
		// case falls back to now. For example, an intent with no "ts" shows the current time in
		// the header.
		if (ts == 0) {
			ts = MyTimeUtility.getCurrentTimestamp();
		}
		
		// Retrieve records from file
		mRecords = getData1();
    }

    /*
     * Update the View
     */
    public void refreshDisplay() {
    	// Theme colours are reapplied on each resume, so a theme change made elsewhere shows when
    	// the user returns.
    	tv_111.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_112.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_121.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_122.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_131.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_132.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

    	tv_112.setText(MyTimeUtility.timestampToString(ts, "yyyy-MM-dd HH:mm:ss"));
    	// getData1 always returns a list, never null, so size() is safe here; an empty file shows
    	// 0.
    	tv_122.setText(String.valueOf(mRecords.size()));
    	if (mRecords.size() > 0) {
    		// The box id shown comes from the first record only; an empty list clears the field.
    		tv_132.setText((String) mRecords.get(0).get("wecarebox_id"));
    	} else {
    		tv_132.setText("");
    	}
    	
    	// Selector
    	tv_31.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
    	tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

    	// Text color
    	tv_31.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    }

	/*
     * Display records
     */
	public void displayRecords() {
    	// The adapter is set only when there are records, so with an empty list the ListView keeps
    	// any adapter it already had (none on first display).
    	if (mRecords != null) {
            if (mRecords.size() > 0) {
            	mMyAdaptor = new MyAdaptor(context);
            	lv_21.setAdapter(mMyAdaptor);    		
            }
    	}
	}

    /*
     * Retrieve records
     */
    private List<HashMap<String, Object>> getData1() {		
		// This local list shadows the field, and initData assigns the returned list to the field.
		List<HashMap<String, Object>> mRecords = new ArrayList<HashMap<String, Object>>();
		// Read from file
		String str_fullfilename = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_LOGS, 
				((RetrieveRecordsMainActivity)getActivity()).mRecordFileName);
		String r_test_result = MyFileUtility.readFile(str_fullfilename);
		
		// A null or empty file read yields an empty list without parsing.
		if (r_test_result != null && !r_test_result.isEmpty()) {
			try {
				JSONArray r_jarrayRecords = new JSONArray(r_test_result);
		
				if (r_jarrayRecords.length() > 0) {
					for (int  i = 0 ; i < r_jarrayRecords.length() ; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject r_jsonObject=r_jarrayRecords.getJSONObject(i);
						// Each getter throws JSONException for a missing or mistyped key. The
						// catch below ends the loop, so records parsed before the bad one stay in
						// the list and later ones are dropped.
						int testSerialNum = r_jsonObject.getInt("TestSerialNum");
						String r_wecarebox_id = r_jsonObject.getString("wecarebox_id") ;
						long ts = r_jsonObject.getLong("ts");
						String testName = r_jsonObject.getString("TestName");
						int stripIndex = r_jsonObject.getInt("StripIndex");
						int lineIndex = r_jsonObject.getInt("LineIndex");
						float testValue = (float) r_jsonObject.getDouble("TestValue");
						float r_delta = (float) r_jsonObject.getDouble("delta");
						float r_cv = (float) r_jsonObject.getDouble("cv");
						
						// Every field is stored as a String, and the adapter and saveRecords parse
						// them back. For example, TestValue 12.5 becomes "12.5" and is read back
						// with Float.valueOf.
						item.put("TestSerialNum", Integer.toString(testSerialNum));
						item.put("wecarebox_id", r_wecarebox_id);
						item.put("ts", Long.toString(ts));
						item.put("TestName", testName);
						item.put("StripIndex", String.valueOf(stripIndex));
						item.put("LineIndex", String.valueOf(lineIndex));
						item.put("TestValue", String.valueOf(testValue));
						item.put("delta", String.valueOf(r_delta));
						item.put("cv", String.valueOf(r_cv));
						
		            	// PSA analysis
		            	mTestBoard.testStrip[stripIndex].testLine[lineIndex].mTestResult.areaAll = testValue;
		            	mTestBoard.testStrip[stripIndex].testLine[lineIndex].mTestResult.delta = r_delta;
		            	mTestBoard.testStrip[stripIndex].testLine[lineIndex].mTestResult.cv = r_cv;
		            
		            	// Generate test result strings according to test result
		            	item.put("result_index", mTestBoard.getTestResultIndex(false, stripIndex, lineIndex));
		            	item.put("result_string", mTestBoard.getTestResultString(false, stripIndex, lineIndex));

						mRecords.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mRecords;
	}

    /*
     * Save records
     */
    public boolean saveRecords() {
    	// With a null or empty list nothing is written and the caller shows the failure message.
    	if (mRecords != null && mRecords.size() > 0) {
    		// One helper, one row object and one PSA record are reused for every record. Each pass
    		// overwrites every field it sets before inserting.
    		MyDailyRecordsDBHelper mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
    		MyDailyRecordsDB mMyDailyRecordsDB = new MyDailyRecordsDB();
    		MyPSARecord mPSARecord = new MyPSARecord();
       	
    		for (int i = 0; i < mRecords.size(); i++) {
    			// The string values stored by getData1 are parsed back to their numeric types.
    			int testSerialNum = Integer.valueOf((String) mRecords.get(i).get("TestSerialNum"));
    			String r_wecarebox_id = (String) mRecords.get(i).get("wecarebox_id");
    			long ts = Long.valueOf((String) mRecords.get(i).get("ts"));
    			String testName = (String) mRecords.get(i).get("TestName");
    			int stripIndex = Integer.valueOf((String) mRecords.get(i).get("StripIndex"));
    			int lineIndex = Integer.valueOf((String) mRecords.get(i).get("LineIndex"));						
    			float testValue = Float.valueOf((String) mRecords.get(i).get("TestValue"));
    			float r_delta = Float.valueOf((String) mRecords.get(i).get("delta"));
    			float r_cv = Float.valueOf((String) mRecords.get(i).get("cv"));
						
    			int r_result_index = (Integer) mRecords.get(i).get("result_index");
    			String r_result_string = (String) mRecords.get(i).get("result_string");
    		
    			// PSALog
				mMyDailyRecordsDB.set_id(-1);		// Insert
				mMyDailyRecordsDB.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
				mMyDailyRecordsDB.setRecordid(-1);	// Insert
				// The source tag joins a fixed prefix with the box id read from the record.
				mMyDailyRecordsDB.setSource("wecarebox_standalone:" + r_wecarebox_id);
				// Date and time come from the record's own ts, not the header ts. A record stamped
				// at 2:05:09 pm gets time "14:05:09".
				mMyDailyRecordsDB.setDate(MyTimeUtility.timestampToString(ts, "yyyy-MM-dd"));
				mMyDailyRecordsDB.setTime(MyTimeUtility.timestampToString(ts, "HH:mm:ss"));
				// The time period is derived from the user's personal config for that timestamp.
				mMyDailyRecordsDB.setTimePeriod(MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, ts));
				mMyDailyRecordsDB.setTs(ts);
				mMyDailyRecordsDB.setType(15);

				mPSARecord.psa_result_index = r_result_index;
				mPSARecord.psa_result_string = r_result_string;
				// Only areaAll, delta, cv and the result fields carry record data; index_range and
				// areaMax are fixed at zero.
				mPSARecord.index_range = 0;
				mPSARecord.areaMax = 0.0;
				mPSARecord.areaAll = testValue;
				mPSARecord.delta = r_delta;
				mPSARecord.cv = r_cv;

				// The PSA fields are serialized to a JSON string, which becomes the row's data
				// payload.
				mMyDailyRecordsDB.setData(mPSARecord.getJsonString());
				
				mMyDailyRecordsDBHelper.insertMyDailyRecord(mMyDailyRecordsDB); 		
    		}

    		// Returns true once every record has been passed to insertMyDailyRecord.
    		return true;
    	}
    	
    	return false;
    }
    
    /*
     * Messagebox
     */
    public void showMessageDialog(String str) {
    	// The dialog title is always R.string.info_prompt, and the message is the success or
    	// failure text.
    	LocalMyMessageDialog mMyMessageDialog = new LocalMyMessageDialog(
    			context, R.style.style_dialog, R.string.info_prompt, str);
    	mMyMessageDialog.show();
    }  

    /*
     * My_MessageDialog
     */
   	public class LocalMyMessageDialog extends MyMessageDialog {

		public LocalMyMessageDialog(Context context, int theme,
				int id_title, String str_prompt) {
			super(context, theme, id_title, str_prompt);
			// setAction uses mBuilder and mAlertDialog inherited from MyMessageDialog, so it is
			// called only after the superclass constructor has run.
			setAction();
		}
		
		/*
		 * Set up business action
		 */
		public void setAction() {
			mBuilder.setPositiveButton(R.string.info_gochar,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// The dialog is dismissed before the host is told to move on.
							mAlertDialog.dismiss();	
							// Callback to parent activity
			               	mListener.OnClickSubFrame2Next();
						}
					});		

		}
    }
    
    /*
     * The callback that must be implemented by the parent activity to enable fragment communication
     */
    public interface OnClickSubFrame2NextListener {
    	/**
    	 * onAttach casts the host to this interface: OnClickSubFrame2Next follows the save dialog,
    	 * and OnCancelSubFrame2 follows the cancel button.
    	 */
    	public void OnClickSubFrame2Next();
    	public void OnCancelSubFrame2();
    }

	/**
	 * Holds a row's child views so each inflated row is searched once and recycled rows reuse the
	 * lookups via the view tag.
	 */
	public final class ViewHolder{
		public LinearLayout ll_1;
		public TextView tv_11, tv_12, tv_13;
	}

	private class MyAdaptor extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		/**
		 * -1 means no selection. The value only passes through the setter and getter and does not
		 * affect how rows are drawn.
		 */
		private int selectedItem = -1;

		private MyAdaptor(Context context) {

			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// The adapter reads the fragment's mRecords directly, so each resume that replaces the
			// list also builds a new adapter.
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its holder in its tag, so only new rows are inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView =  View.inflate(mContext, R.layout.retrieve_records_subframe2_row, null);
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.tv_11 = (TextView) convertView.findViewById(R.id.tv_11);
				holder.tv_12 = (TextView) convertView.findViewById(R.id.tv_12);
				holder.tv_13 = (TextView) convertView.findViewById(R.id.tv_13);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Background and colours are set on every bind, so a recycled row picks up the current
			// theme.
			holder.ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
			
			holder.tv_11.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_13.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			holder.tv_11.setText(String.valueOf(mRecords.get(position).get("TestSerialNum")));
			// The stored ts string is parsed back to a long and shown without seconds; for
			// example, 2:05:09 pm on a record's day appears as "14:05" after its date.
			holder.tv_12.setText(MyTimeUtility.timestampToString(
					Long.valueOf((String) mRecords.get(position).get("ts")), "yyyy-MM-dd HH:mm"));
			holder.tv_13.setText(((String) mRecords.get(position).get("result_string")));

			return convertView;
		}
	}
}

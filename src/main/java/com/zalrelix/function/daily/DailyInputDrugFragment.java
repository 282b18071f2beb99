/*
 * Lets the user log a dose of one of their own drugs for a chosen date, time and time period, and
 * lists the drug entries already stored for that day so one can be deleted with a long press.
 * onCreate fixes the date and time, onStart creates the drug helpers and repaints the header, and
 * the overridden hooks bind views, wire listeners, validate input, fill the inherited daily-record
 * object and open the result screen. The inherited fields yyyy, mm, dd, hh, minute and timeperiod
 * are shared by every listener and by refreshDisplay, which repaints from them after each change.
 * The day's entries live in mData, which the inner adapter reads directly rather than holding its
 * own copy.
 */
package com.zalrelix.function.daily;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDB;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDrugsDB;
import com.zalrelix.common.db.MyDrugsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DailyInputDrugFragment extends WeCareAddingRecordBaseFragment {
	
	private static String TAG_DailyInputDrugFragment = "DailyInputDrugFragment";
	
	private LinearLayout				ll_1;
	private LinearLayout				ll_datetime;
	private TextView					tv_date;
	private TextView					tv_time;
	private LinearLayout				ll_timeperiod;
	private TextView					tv_timeperiod;

	private LinearLayout				ll_11;
	private TextView					tv_111;
	private TextView					tv_112;
	private LinearLayout				ll_12;
	private TextView					tv_121;
	private EditText					et_121;
	
	
	private ListView					lv_drugs;
	/**
	 * Rows for the day being shown, one map per stored record, keyed by "_id", "drugtype_id",
	 * "drugid" and the display texts "tv_0" to "tv_3"; replaced as a whole by refreshDailyRecords
	 * and shrunk in place by a confirmed delete.
	 */
	private List<HashMap<String, Object>> mData;
	private MyRecordsAdapter 			mAdaptor;
	
	private DrugDBHelper				myDrugsDBHelper;
	private MyDrugsDBHelper 			myMyDrugsDBHelper;
	private MyDrugRecord 				myDrugRecord;
	/**
	 * Set only when a drug is picked in selectMyDrug and cleared by resetContents; checkRecord
	 * refuses to save while it is false, and refreshDisplay shows either the drug name or the grey
	 * prompt from it.
	 */
	private boolean						isDrugSelected = false;
	/**
	 * Only the first entry is used, as the unit label after each volume in the list rows and in
	 * the delete prompt.
	 */
	private String[]                    str_drugunit;
	
	/**
	 * The bundle becomes the fragment arguments, but onCreate takes its date and time from the
	 * saved state or the host activity's intent instead.
	 */
	public static final DailyInputDrugFragment newInstance(Bundle bundle) {
		DailyInputDrugFragment f = new DailyInputDrugFragment();
        f.setArguments(bundle);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.daily_inputdrug_frame, null);
		Log.d(TAG_DailyInputDrugFragment, "----onCreateView");
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_DailyInputDrugFragment, "----onActivityCreated");
	}
	
	/**
	 * Date and time come from the saved state if there is one, else from the host activity's
	 * intent, not the fragment arguments; a year of 0 (or no extras) means none was passed, so the
	 * current moment is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent localIntent = getActivity().getIntent();
		Bundle localBundle = (savedInstanceState != null) ? savedInstanceState : localIntent.getExtras();
		
		if(localBundle != null){
			yyyy =  localBundle.getInt("yyyy", 0); 
			mm =  localBundle.getInt("mm", 0); 
			dd =  localBundle.getInt("dd", 0); 
			hh =  localBundle.getInt("hh", 0); 
			minute =  localBundle.getInt("minute", 0); 
			timeperiod =  localBundle.getInt("timeperiod", 0); 
		}
		if(yyyy == 0){
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			// Calendar months run from 0, while mm is kept from 1, so January gives 0 + 1 = 1.
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			// HOUR_OF_DAY is already in 24-hour form
			hh = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			// The period is worked out from the user's personal configuration and the full date
			// and time, so it matches what the time picker listener computes later.
			timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_DailyInputDrugFragment, "----onStart");
		
		// Helpers are created again on every start; the drug record is created only once, so a
		// drug chosen earlier is still held in myDrugRecord.
		myDrugsDBHelper = new DrugDBHelper(context);
		myMyDrugsDBHelper = new MyDrugsDBHelper(context);
		if(myDrugRecord == null)
			myDrugRecord = new MyDrugRecord();
		refreshDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_DailyInputDrugFragment, "----onResume");
	}

	@Override
	public void setContents() {
		Log.d(TAG_DailyInputDrugFragment, "--setContents:yyyy="+yyyy+", mm="+mm+", dd="+dd+", hh="+hh+", minute="+minute);
		
		// The base class is called first; the views found below must be bound before
		// refreshDisplay or any listener touches them.
		super.setContents();
		
		ll_1  = (LinearLayout)  getView().findViewById(R.id.ll_1);

		ll_datetime = (LinearLayout)  getView().findViewById(R.id.ll_datetime);
		tv_date = (TextView)  getView().findViewById(R.id.tv_date);
		tv_time = (TextView)  getView().findViewById(R.id.tv_time);
		
		ll_timeperiod = (LinearLayout)  getView().findViewById(R.id.ll_timeperiod);
		tv_timeperiod = (TextView)  getView().findViewById(R.id.tv_timeperiod);
		
		ll_11  = (LinearLayout)  getView().findViewById(R.id.ll_11);
		tv_111 = (TextView)  getView().findViewById(R.id.tv_111);
		tv_112 = (TextView)  getView().findViewById(R.id.tv_112);
	
		ll_12  = (LinearLayout)  getView().findViewById(R.id.ll_12);
		tv_121 = (TextView)  getView().findViewById(R.id.tv_121);
		et_121 = (EditText)  getView().findViewById(R.id.et_121);
		
		lv_drugs  = (ListView) getView().findViewById(R.id.lv_drugs);
        // The setting hides the list's scroll bar, as the inline note says.
        lv_drugs.setVerticalScrollBarEnabled( false );	//隱藏滑軸
        str_drugunit = context.getResources().getStringArray(R.array.drugunit_strings);        
	}
	
	@Override
	public void setListeners() {
		Log.d(TAG_DailyInputDrugFragment, "----setListeners");
		super.setListeners();
		
		tv_date.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						// DatePicker months start at 0 and mm at 1, so picking March gives
						// monthOfYear 2 and mm 3; the dialog is opened with mm-1 for the same
						// reason.
						mm = monthOfYear+1;
						dd = dayOfMonth;
						// A new date means a new day, so that day's stored entries are reloaded
						// before the header is repainted; the time period is left as it was.
						refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
						refreshDisplay();
					}
				};
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yyyy, mm-1, dd);
				datePickerDialog.show();
			}
		});

		tv_time.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int mminute) {
						hh = hour;
						minute = mminute;
						// Only a time change recomputes the period from the personal
						// configuration; the period can still be overridden afterwards from the
						// period list.
						timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
						refreshDisplay();
					}
				};
				// The final true opens the picker in 24-hour mode, matching hh, which holds
				// HOUR_OF_DAY.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, hh, minute, true);
				timePickerDialog.show();
			}
		});
		
		ll_timeperiod.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String[] str_timeperiods = getResources().getStringArray(R.array.timeperiod_strings);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_txt_timeperiod);
				builder.setItems(str_timeperiods, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The tapped index is stored as the period, so period values follow the
						// order of timeperiod_strings, and timeperiod2String turns the index back
						// into text in refreshDisplay.
						timeperiod = which;
						refreshDisplay();
					}
			    });
				AlertDialog alertDialog = builder.show();
				alertDialog.setCanceledOnTouchOutside(true);
			}
		});
		
		// Touching the outer layout makes it focusable and moves focus onto it, taking focus away
		// from the volume field; returning false leaves the touch unconsumed so children still
		// receive it.
		ll_1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ll_1.setFocusable(true);
				ll_1.setFocusableInTouchMode(true);
				ll_1.requestFocus();

				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				return false;
			}
		});
		
		lv_drugs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// Records the tapped row in the adapter; notifyDataSetInvalidated then has the
            	// list rebuild its rows.
            	mAdaptor.setSelectedItem(arg2);
            	mAdaptor.notifyDataSetInvalidated();

            }
        });           
		
		lv_drugs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
            	// A long press first makes the pressed row the selected one, so the dialog
            	// callback below, which reads the adapter's selection rather than arg2, acts on
            	// this row.
            	if(mAdaptor.getSelectedItem() != arg2){
            		mAdaptor.setSelectedItem(arg2);
            		mAdaptor.notifyDataSetInvalidated();
            	}
            	
            	int r_drugtype_id = (Integer)mData.get(arg2).get("drugtype_id");
            	// The prompt reads time, two spaces, drug type, a colon, drug name, a comma and
            	// volume with unit, for example "08:30  type: name, 1 unit".
            	String str_prompt = (String)mData.get(arg2).get("tv_0")+"  "+(String)mData.get(arg2).get("tv_1")+": "+
            			(String)mData.get(arg2).get("tv_2")+", " + mData.get(arg2).get("tv_3").toString() + " " + str_drugunit[0];
            	MyAlertDialog mMyAlertDialog;
				mMyAlertDialog = new MyAlertDialog(context, R.style.style_dialog,
						R.string.str_dlg_title_delete_mydrugrecord, str_prompt, 
						new MyAlertDialog.MyAlertDialogListener(){
							@Override
							public void onClose(int result) {
								switch (result){
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// The record id is taken before the entry is removed,
										// since removal shifts later rows down and the selected
										// index would then point at another record.
										int r_id = (Integer)mData.get(mAdaptor.getSelectedItem()).get("_id");
										mData.remove(mAdaptor.getSelectedItem());
										mAdaptor.notifyDataSetInvalidated();
					                	lv_drugs.invalidate();
										// Removes the stored record by its id; mData and the list
										// were already updated above, so the row disappears even
										// though the list is not reloaded.
										mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
										break;
								}
							}
						});
				mMyAlertDialog.show();				
                return true; 
            }
        });
		
		ll_11.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				selectMyDrug();
			}
		});
	}	
	
	@Override
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		// mData is replaced before the adapter is set, because the adapter reads mData for its
		// count and rows; a new adapter also resets the selection to -1.
		mData = getData(my_userid, yyyy, mm, dd); 
		mAdaptor = new MyRecordsAdapter(context);
	    lv_drugs.setAdapter(mAdaptor);
	}
	
	private List<HashMap<String, Object>> getData(int my_userid, int yyyy, int month, int day) {  	  
    	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	// One record object is reused for every row; its values are put into each map before the
    	// next row's data overwrites it.
    	MyDrugRecord r_myDrugRecord = new MyDrugRecord();
    	
    	// Noon of the chosen day is the centre of the window, so the search spans from the day's
    	// midnight to the next midnight.
    	long   r_ts = MyTimeUtility.getTimestamp(  yyyy, month, day, 12, 0);  
    	// half a day in milliseconds on either side of noon
    	long r_ts_start = r_ts - 43200000L;
    	long r_ts_end = r_ts + 43200000L;
    	
		MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid, 
	    		2, r_ts_start, r_ts_end);
    	for (int i = 0; i < r_mydailyrecords.length; i++) { 
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("_id", r_mydailyrecords[i].get_id());
        	r_myDrugRecord.setMyDailyDrugRecord(r_mydailyrecords[i].getData());
        	
        	map.put("drugtype_id", r_myDrugRecord.drugtype_id);
        	map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
        	map.put("tv_1", r_myDrugRecord.drugtype);
        	map.put("drugid", r_myDrugRecord.drugid);
        	map.put("tv_2", r_myDrugRecord.drugname);
        	map.put("tv_3", r_myDrugRecord.drugvolume);
        	list.add(map);        	
        }
    	return list;
    }
	
	@Override
	public int checkRecord(){
		// An entry is refused with -1 when no drug has been picked or the volume field is empty; 0
		// lets the save go on.
		if(!isDrugSelected || et_121.getText().toString().isEmpty())
			return -1;
		
		int i_weight = Integer.valueOf(et_121.getText().toString());
		// Volumes of 10 or more are rejected with a warning toast, so "9" passes and "10" does
		// not.
		if(i_weight >= 10){
			Toast.makeText(context, R.string.info_over_eaten, Toast.LENGTH_LONG).show();
			return -1;
		}
		
		return 0;
	}
	
	@Override
    public void setMyDailyRecordsDB(){
		super.setMyDailyRecordsDB();
		
        // Sets the fields this screen owns on the record the base class prepared: period, type 2,
        // the device id as source, and the drug record as JSON.
        mMyDailyRecordsDB.setTimePeriod(timeperiod);
        mMyDailyRecordsDB.setType(2); 
        mMyDailyRecordsDB.setSource(mLocalUserDataService.deviceid); 
        
        // The volume typed by the user replaces the 1 that selectMyDrug put in the record; it
        // reads the same field that checkRecord checked.
        myDrugRecord.drugvolume = Integer.valueOf(et_121.getText().toString());
        mMyDailyRecordsDB.setData(myDrugRecord.getJsonString());        
	}
	
	@Override
    public void showResultActivity(){
        // Copies the saved record's id, date, time, period text, type and JSON data into extras
        // for the result screen, together with a cover image.
        Bundle mBundle = new Bundle();
        mBundle.putInt("image_id", R.drawable.wecare_coverpage);
        mBundle.putInt("_id", mMyDailyRecordsDB.get_id());
        mBundle.putString("tv_date", mMyDailyRecordsDB.getDate());
        mBundle.putString("tv_time", mMyDailyRecordsDB.getTime());
        mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, mMyDailyRecordsDB.getTimePeriod()));
        mBundle.putInt("type", mMyDailyRecordsDB.getType());
        mBundle.putString("tv_data", mMyDailyRecordsDB.getData());
        
        Intent intent = new Intent();  
        intent.putExtras(mBundle);
        intent.setClass(getActivity(), WeCareDisplayRecordResultActivity.class);
        // The request code is 1003; onActivityResult below is empty, so whatever that screen
        // returns has no effect here.
        startActivityForResult(intent, 1003);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void resetContents() {
		// Clears the chosen drug and the volume field; myDrugRecord keeps its old values, but with
		// the flag false they are neither shown nor accepted by checkRecord.
		isDrugSelected = false;
		tv_112.setTextColor(context.getResources().getColor(R.color.grey));
		tv_112.setText(R.string.info_select_from_mydrugs);
        et_121.setText("");
		
	}	

	/**
	 * Repaints the date, time, period, save button and drug row from the current field values and
	 * theme colours; it needs the views bound in setContents and is called after every change of
	 * date, time, period or on start.
	 */
	public void refreshDisplay(){
		tv_date.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_date.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));
		
		tv_time.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_time.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_time.setText(MyTimeUtility.hhmmToString( hh, minute));
		
		ll_timeperiod.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_timeperiod.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_timeperiod.setText(MyTimeUtility.timeperiod2String(context, timeperiod));
		
		tv_save.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));
        tv_save.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		
		ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		// A picked drug is shown in the theme's normal text colour, otherwise the grey prompt to
		// choose from the user's drugs.
		if(isDrugSelected){
			tv_112.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			tv_112.setText(myDrugRecord.drugname);
		}
		else{
			tv_112.setTextColor(context.getResources().getColor(R.color.grey));
			tv_112.setText(R.string.info_select_from_mydrugs);
		}
		
	}
    public void selectMyDrug(){
        // Reads the current user's own drug list; each name is then looked up in the general drug
        // table by drug id, so names and entries share the same index.
        final MyDrugsDB[] r_mydrugs = myMyDrugsDBHelper.readMyDrugs(mLocalUserDataService.mCurrentUser.getUserid());
    	if(r_mydrugs.length > 0){
	    	final String[] str_drugnames = new String[r_mydrugs.length];
	    	for(int i = 0; i< r_mydrugs.length; i++){
	    		str_drugnames[i] = myDrugsDBHelper.readDrug(r_mydrugs[i].getDrug_id()).getDrugname(); 
	    	}
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(R.string.drugs_mgmt_mydrugs);
	        builder.setItems(str_drugnames, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which){
	    			// Picking a name marks a drug as chosen and fills myDrugRecord with its type
	    			// id, type name, drug id, name and a volume of 1.
	    			isDrugSelected = true;
	    				tv_112.setText(str_drugnames[which]);
	    	            DrugTypeDB r_drugtype = new DrugTypeDBHelper(context).readDrugType(r_mydrugs[which].getDrugtype_id());
	    	            // A drug type that cannot be read gives an empty type name instead of
	    	            // stopping the selection.
	    	            myDrugRecord.setMyDailyDrugRecord(r_mydrugs[which].getDrugtype_id(), 
r_drugtype == null ? "" : r_drugtype.drugtype_name, r_mydrugs[which].getDrug_id(), str_drugnames[which], 1); 
	            }
	        });
	        AlertDialog alertDialog = builder.show();
	        alertDialog.setCanceledOnTouchOutside(true);
    	}
    	else{
	    	// With no drugs of their own the user gets a toast and no dialog opens.
	    	Toast.makeText(context, R.string.info_mydrugs_empty, Toast.LENGTH_LONG).show();
    	}
    }
	
	/**
	 * Serves rows straight from the fragment's mData and remembers one selected position, which
	 * starts at -1 for none and is used by the long-press delete.
	 */
	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater 			mInflater = null;
		private Context context;
		
		private int selectedItem = -1;
	    public void setSelectedItem(int selectedItem){
	         this.selectedItem = selectedItem;
	    }
	    public int getSelectedItem(){
	    	return selectedItem;
	    }

		private MyRecordsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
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
			// Row ids are simply positions, so they shift when an entry above is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int r_position = position;
			ViewHolder holder  = null;
			View view = convertView;
			// A new row view is inflated only when none is offered for reuse; its child views are
			// cached in a ViewHolder tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(DailyInputDrugFragment.this.context, R.layout.daily_inputdrug_row, null);
				holder.ll_mydailyrecord_drug_row = (LinearLayout) view.findViewById(R.id.ll_mydailyrecord_drug_row);
				holder.tv_0 = (TextView) view.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
				view.setTag(holder);  
			} else {
				holder  = (ViewHolder) view.getTag();
			}
			
			// Theme background and colours are set on every call, since a reused view may come
			// from any earlier row.
			holder.ll_mydailyrecord_drug_row.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			holder.tv_0.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_2.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_3.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			
			int r_drugtype_id = (Integer)mData.get(r_position).get("drugtype_id");
			    	
			holder.tv_0.setText((String)mData.get(position).get("tv_0"));
			holder.tv_1.setText((String)mData.get(position).get("tv_1"));
			holder.tv_2.setText((String)mData.get(position).get("tv_2"));
			// The volume is followed directly by the first unit label, with no space between them.
			holder.tv_3.setText(mData.get(position).get("tv_3").toString() + str_drugunit[0]);
			return view;
		}
	}	

	/**
	 * Holds the child views of one list row so getView can find them again from the view's tag.
	 */
	public final class ViewHolder {
		public LinearLayout ll_mydailyrecord_drug_row;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
		public int drugtype_id;
	}
	
}

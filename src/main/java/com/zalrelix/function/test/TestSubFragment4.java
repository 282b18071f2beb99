/*
 * Shows the outcome of a strip test and lets the user save it, annotate it, or stop. displayResult
 * reads the detected lines from a JSON result file into mRecords and loads the test-board config
 * named by a saved key. It then fills the result text, size and colour for LH or PSA tests.
 * onStart runs displayResult, then displayDebugLog, which reads mRecords and the board, then
 * refreshDisplay, which applies theme colours and picks the stop or save button.
 * setMyDailyRecordsDB packs the result into the daily record that showResultActivity hands to a
 * result screen, and a background thread can send mResultString by HTTP GET, reporting through a
 * Handler.
 */
package com.zalrelix.function.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.VerticalScrollTextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnClickSubFrame4NextListener, which onAttach enforces, and is
 * also cast to TestMainActivity to show message dialogs.
 */
public class TestSubFragment4 extends WeCareAddingRecordBaseFragment {
	private static String TAG_TestSubFragment4 = "TestSubFragment4";
	private TestBoard mTestBoard; 
	/**
	 * Holds the PSA result fields and also the user's note, which the note row shows and edits
	 * whatever the test type.
	 */
	private MyPSARecord mPSARecord;
	private MyLHRecord mLHRecord;   
	/**
	 * Filled in displayResult from the saved-context key "TestSubFragment1_mConfigFileName" and
	 * resolved under the config directory.
	 */
	private String mConfigFileName;

	/**
	 * Starts as the file's "test_result_string". It is replaced with error text when line
	 * detection or config reading fails, and it is the text placed in the send URL.
	 */
	private String mResultString;
	/**
	 * One map per detected line with text values under keys tv_0 to tv_7; index 0 is read as the
	 * control line and index 1 as the test line.
	 */
	private List<HashMap<String, Object>> mRecords; 
	/**
	 * The note dialog currently shown, kept so that a second tap dismisses it before building a
	 * new one.
	 */
	private AlertDialog mDialog=null;

	private LinearLayout ll_1;
	private TextView tv_1;
	private LinearLayout ll_2;
	private LinearLayout ll_21;
	private TextView tv_211;
	private TextView tv_212;
	private TextView tv_213;	
	private TextView tv_22;
	private TextView tv_231;
	private LinearLayout ll_datetime;
	private TextView tv_date;
	private TextView tv_time;
	private LinearLayout ll_note;
	private TextView tv_note;
	private ImageView iv_note;
	private LinearLayout ll_3;
	private VerticalScrollTextView tv_3;
	private LinearLayout ll_4;
	private TextView tv_41;

	private OnClickSubFrame4NextListener mListener;
    public interface OnClickSubFrame4NextListener{
       public void OnClickSubFrame4Next();
       public void OnCancelSubFrame4();
    }

    
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.test_subframe4,null);
		return view;
	}
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);     
		mTestBoard=new TestBoard();
		mPSARecord=new MyPSARecord();
		mLHRecord=new MyLHRecord();
		mResultString="";
		
		Intent intent=getActivity().getIntent();
		// A saved-state bundle takes precedence over the launching intent's extras; any missing
		// key reads as 0.
		Bundle bundle=(savedInstanceState!=null)?savedInstanceState:intent.getExtras(); 
		if(bundle!=null){
			yyyy=bundle.getInt("yyyy", 0);
			mm=bundle.getInt("mm", 0);
			dd=bundle.getInt("dd",0);
			hh=bundle.getInt("hh",0);
			minute=bundle.getInt("minute",0);
		} 
		
   		// A year of 0 means no time was supplied, so the current time is used. Calendar.MONTH
   		// counts from zero, hence the +1, so March reads 2 and is stored as 3.
   		if(yyyy==0){
   			Calendar calendar=Calendar.getInstance();
   			yyyy=calendar.get(Calendar.YEAR);
   			mm=calendar.get(Calendar.MONTH) + 1;
   			dd=calendar.get(Calendar.DAY_OF_MONTH);
   			// HOUR_OF_DAY is already in 24-hour form
   			hh=calendar.get(Calendar.HOUR_OF_DAY);
   			minute=calendar.get(Calendar.MINUTE);
   		}
	}
    
	@Override
    public void onStart(){
		super.onStart();
		// The order matters: displayDebugLog reads mRecords and the board that displayResult
		// filled, and refreshDisplay overrides colours and button visibility set by both.
		displayResult();
		displayDebugLog();
		refreshDisplay();
	}
	
	@Override
	public void onResume(){
		super.onResume();	
        Log.d(TAG_TestSubFragment4,"-----onResume");	        
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	    // The failed cast is rethrown with a message naming the required interface, so a wrong
	    // host fails at attach time.
	    try {
	       mListener=(OnClickSubFrame4NextListener)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + "must implement OnClickSubFrame4NextListener");
	    }
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d(TAG_TestSubFragment4,"---onPause");
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.d(TAG_TestSubFragment4,"---onStop");
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();	
        Log.d(TAG_TestSubFragment4,"-----onDestroyView");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();	
        Log.d(TAG_TestSubFragment4,"-----onDestroy");
		
	}
	
	@Override
	public void onDetach(){
	    super.onDetach();
        Log.d(TAG_TestSubFragment4,"-----onDetach");
	}	
	
	@Override
	 public void setContents() {
	    super.setContents();
	    
		ll_1=(LinearLayout)getActivity().findViewById(R.id.ll_1);
		tv_1=(TextView)getActivity().findViewById(R.id.tv_1);
		// Colours set in this method are later replaced by theme colours in refreshDisplay.
		tv_1.setTextColor(context.getResources().getColor(R.color.white));
		
		ll_2=(LinearLayout)getActivity().findViewById(R.id.ll_2);
		ll_21=(LinearLayout)getActivity().findViewById(R.id.ll_21);
		tv_211=(TextView)getActivity().findViewById(R.id.tv_211);
		tv_212=(TextView)getActivity().findViewById(R.id.tv_212);
		tv_213=(TextView)getActivity().findViewById(R.id.tv_213);		
		tv_22=(TextView)getActivity().findViewById(R.id.tv_22);
		tv_231=(TextView)getActivity().findViewById(R.id.tv_231);
		tv_211.setTextColor(context.getResources().getColor(R.color.white));
		tv_212.setTextColor(context.getResources().getColor(R.color.white));
		tv_213.setTextColor(context.getResources().getColor(R.color.white));
		tv_22.setTextColor(context.getResources().getColor(R.color.white));
		
		ll_datetime=(LinearLayout)getActivity().findViewById(R.id.ll_datetime);
		tv_date=(TextView)getActivity().findViewById(R.id.tv_date);
		tv_time=(TextView)getActivity().findViewById(R.id.tv_time);
		tv_date.setTextColor(context.getResources().getColor(R.color.white));
		tv_time.setTextColor(context.getResources().getColor(R.color.white));

		ll_note=(LinearLayout)getActivity().findViewById(R.id.ll_note);	
		tv_note=(TextView)getActivity().findViewById(R.id.tv_note); 
		iv_note=(ImageView)getActivity().findViewById(R.id.iv_note); 
		tv_note.setTextColor(context.getResources().getColor(R.color.lightgray));
		tv_note.setText(mPSARecord.note);

		ll_3=(LinearLayout)getActivity().findViewById(R.id.ll_3);
		tv_3=(VerticalScrollTextView)getActivity().findViewById(R.id.tv_3);
		tv_3.setScrollEnable(true);

		ll_4=(LinearLayout)getActivity().findViewById(R.id.ll_4);
		tv_41=(TextView)getActivity().findViewById(R.id.tv_41);
		// the debug log area and the stop button are only shown in debug mode
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			ll_3.setVisibility(View.INVISIBLE);
			tv_41.setVisibility(View.GONE);
		}else {
			ll_3.setVisibility(View.VISIBLE);
			tv_41.setVisibility(View.VISIBLE);
		} 
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
		// Tapping anywhere on the note row opens the editor pre-filled with the current note.
		ll_note.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(TAG_TestSubFragment4,"-----iv_note:onClick");	
				showNoteDialog(mPSARecord.note);					
			}    		
    	});

		tv_41.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
				// context must be a TestMainActivity, or the cast below throws ClassCastException.
				Log.d(TAG_TestSubFragment4,"-----tv_41:onClick");	
				((TestMainActivity)context).showMessageDialog(R.string.info_txt_stop_test,true);			
			}
    		
    	});

	}
	
	/**
	 * Appends a marker line, refreshes the view, then has tv_3 write its content to the named log;
	 * it does nothing if the views were never looked up.
	 */
	public void write2LogFile(){
		if(tv_3!=null){
			tv_3.append("Writing to log file.");
			tv_3.updateUI();
			tv_3.write2LogFile("TestSubFragment4.log");	
		}
	}

	@Override
	public void refreshDailyRecords(int my_userid,int yyyy, int mm, int dd) {
	} 
	
	
	@Override
	public int checkRecord() {
		return 0;
	} 
	
	@Override
	public void setMyDailyRecordsDB() {
		// The time period comes from the personal config and the chosen date and time. For any
		// test type other than LH or PSA, neither type nor data is set.
		super.setMyDailyRecordsDB();
		mMyDailyRecordsDB.setSource("wecarebox");
		timeperiod= MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh,minute);
		if(mTestBoard.testType.equals("LH")){
			mMyDailyRecordsDB.setTimePeriod(timeperiod);	
			mMyDailyRecordsDB.setType(8);
			mMyDailyRecordsDB.setData(mLHRecord.getJsonString());
		}else if(mTestBoard.testType.equals("PSA")){
			mMyDailyRecordsDB.setTimePeriod(timeperiod);	
			mMyDailyRecordsDB.setType(15);
			mPSARecord.psa_result_index=mTestBoard.getTestResultIndex(true);
			mPSARecord.psa_result_string=mTestBoard.getTestResultString(true);   
			// index_range is the number of entries in the test line's valueString table.
			mPSARecord.index_range=mTestBoard.testStrip[0].testLine[0].valueString.length;
			// Needs the test line at index 1 of mRecords, as displayResult leaves it when exactly
			// two lines were found. The stored float text is parsed back to Double.
			mPSARecord.areaMax=Double.valueOf((String) mRecords.get(1).get("tv_4"));
			mPSARecord.areaAll=Double.valueOf((String) mRecords.get(1).get("tv_5"));
			mPSARecord.delta=Double.valueOf((String) mRecords.get(1).get("tv_6")); 
			mPSARecord.cv=Double.valueOf((String) mRecords.get(1).get("tv_7"));  	 
			mMyDailyRecordsDB.setData(mPSARecord.getJsonString());
		} 
	}
	
	/**
	 * Reads the result file named after test_image_filename plus ".txt". It turns each
	 * "test_result_detail" element into a map of strings: name, top/peak/bottom as integers, and
	 * areaMax/areaAll/delta/cv. An empty file gives an empty list, and a JSONException keeps the
	 * maps added before it.
	 */
	private List<HashMap<String, Object>> getData1() {	
		String mLocalImageLocation=WeCareConstants.MY_SDCARD_FILEPATH_FILE;
		String r_test_result_filename=mLocalUserDataService.mPersonalConfig.test_image_filename+".txt";	
		String r_test_result=MyFileUtility.readFile(MyFileUtility.getFullFileName(context, mLocalImageLocation,r_test_result_filename));	
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
		if(!r_test_result.isEmpty()){	
		    try{
			    JSONObject r_jsonTestResults=new JSONObject(r_test_result); 
			    JSONArray r_jarrayTestResults=r_jsonTestResults.getJSONArray("test_result_detail");
			    // Read before the loop, so a missing "test_result_string" throws before any line
			    // is added and the list comes back empty.
			    mResultString=r_jsonTestResults.getString("test_result_string");	
			    int lineCount=r_jarrayTestResults.length();	 	
		        if(lineCount>0){
		        	for(int i=0;i<lineCount;i++){
		        		HashMap<String, Object> map = new HashMap<String, Object>(); 	

		        		JSONObject r_jsonObject=r_jarrayTestResults.getJSONObject(i); 

		                String tmp_str=r_jsonObject.getString("name");	 
		                int top=r_jsonObject.getInt("top");	       
		                int peak=r_jsonObject.getInt("peak");	 
		                int bottom=r_jsonObject.getInt("bottom");	 
		                // These values are narrowed to float before being turned into text, so
		                // they carry float precision from here on.
		                float areaMax=(float) r_jsonObject.getDouble("areaMax");	 
		                float areaAll=(float) r_jsonObject.getDouble("areaAll");
		                float delta=(float) r_jsonObject.getDouble("delta");
		                float cv=(float) r_jsonObject.getDouble("cv");
		                	 
		        		map.put("tv_0", tmp_str);
		        		map.put("tv_1",Integer.toString(top));
		        		map.put("tv_2",Integer.toString(peak));
		        		map.put("tv_3",Integer.toString(bottom));
		        		map.put("tv_4",String.valueOf(areaMax));
		        		map.put("tv_5",String.valueOf(areaAll)); 
		        		map.put("tv_6",String.valueOf(delta));	
		        		map.put("tv_7",String.valueOf(cv));   
		        		list.add(map);	   		        		
		        	}
		        } 
			} catch (JSONException e) {
				e.printStackTrace();
			}  		
		} 
		return list;
	}
	
    public void displayResult(){ 
    	Log.d(TAG_TestSubFragment4,"----displayResult");
		// Stores the completion time under "TestingResult"/"Complete", which displayDebugLog reads
		// back next to the "Start" entry.
		mLocalUserDataService.writeStringKeyToSharePreference("TestingResult", "Complete", MyTimeUtility.getCurrentTime()); 	
    	mRecords=getData1();
    	
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd)); 
		tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));
		
		// Zero lines and any count other than two, for example 1 or 3, both show the detection
		// error; only the dialog text differs.
		if(mRecords.size()<=0){
			ll_21.setVisibility(View.INVISIBLE);	
			tv_22.setTextSize(48.0f);
			tv_22.setTextColor(context.getResources().getColor(R.color.red));	
			tv_22.setText(R.string.info_txt_detect_error);
			mResultString=context.getResources().getString(R.string.info_txt_detect_error);			 
			((TestMainActivity)context).showMessageDialog("Error: no line detected.");
		}else if(mRecords.size()!=2){
			ll_21.setVisibility(View.INVISIBLE);	
			tv_22.setTextSize(48.0f);
			tv_22.setTextColor(context.getResources().getColor(R.color.red));
			tv_22.setText(R.string.info_txt_detect_error);
			mResultString=context.getResources().getString(R.string.info_txt_detect_error);
			((TestMainActivity)context).showMessageDialog("Error: "+ mRecords.size() + " lines detected.");
		}else{
			mConfigFileName=mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_mConfigFileName");
			String str_configfilename = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, mConfigFileName);
			
			// When the config cannot be read, only mResultString changes; ll_21 and tv_22 keep
			// their current state.
			if(!mTestBoard.readConfigFile(str_configfilename)){
				 mResultString=context.getResources().getString(R.string.info_txt_read_configfile_error);
			}else{
				 ll_21.setVisibility(View.VISIBLE);
				 tv_212.setText(" "+mTestBoard.testType+" "); 
				 
			     float CL_areaMax=Float.valueOf((String) mRecords.get(0).get("tv_4"));
			     float CL_areaAll=Float.valueOf((String) mRecords.get(0).get("tv_5")); 
			     float TL_areaMax=Float.valueOf((String) mRecords.get(1).get("tv_4"));
			     float TL_areaAll=Float.valueOf((String) mRecords.get(1).get("tv_5"));
		         mTestBoard.testStrip[0].controlLine.mTestResult.areaAll=CL_areaAll;
			     mTestBoard.testStrip[0].testLine[0].mTestResult.areaAll=TL_areaAll;  	  
			     
				if(mTestBoard.testType.equals("LH")){
					// re-calculate LH results
					switch(mLocalUserDataService.mPersonalConfig.getLanguage_id()){
					case 0:
                       tv_22.setTextSize(96.0f);
				       break;
					case 1:
						tv_22.setTextSize(64.0f);
						break;
					default:
						tv_22.setTextSize(32.0f);
						break;
					}  

					mLHRecord.lh_result_index=mTestBoard.getTestResultIndex(true);
					// The index picks the string stored in the LH record: -6 and -5 map to fixed
					// codes, -1 to negative, 0 to positive, and anything else to
					// "INVALID_TEST_RESULT".
					switch(mLHRecord.lh_result_index){		
					case -6:	
						mLHRecord.lh_result_string="INVALID_CL_BASELINE";
						break;		
					case -5:	
						mLHRecord.lh_result_string="INVALID_CL";
						break;
					case -1:	
						mLHRecord.lh_result_string=context.getResources().getString(R.string.info_negative);	
						break;	
					case 0:
						mLHRecord.lh_result_string=context.getResources().getString(R.string.info_positive);	
						break;
					default:
						mLHRecord.lh_result_string="INVALID_TEST_RESULT";
						break;
					} 
					
					// -5 and 0 turn the text red and -1 green; other indexes keep the earlier
					// colour, which refreshDisplay later swaps for the theme colour if it is still
					// white.
					switch(mLHRecord.lh_result_index){		
					case -5:	
						tv_22.setTextColor(context.getResources().getColor(R.color.red));	
						break;
					case -1:	
						tv_22.setTextColor(context.getResources().getColor(R.color.green));	
						break;	
					case 0:
						tv_22.setTextColor(context.getResources().getColor(R.color.red));	
						break;
					default:
						break;
					} 	
		 			
	
				}else if(mTestBoard.testType.equals("PSA")){
				    // re-calculate PSA result and get PSA record
					switch(mLocalUserDataService.mPersonalConfig.getLanguage_id()){
					// Only languages 0 and 1 set a size here; any other language keeps the size
					// tv_22 already has.
					case 0:
						tv_22.setTextSize(24.0f);
						break;
					case 1:
						tv_22.setTextSize(24.0f);
						break;	 
					} 	
					mPSARecord.psa_result_index=mTestBoard.getTestResultIndex(true);
					mPSARecord.psa_result_string=mTestBoard.getTestResultString(true);  
					mPSARecord.index_range=mTestBoard.testStrip[0].testLine[0].valueString.length;
		 
					mPSARecord.setColor();//根据结果索引号设置颜色 	 			
				    // mPSARecord.color holds a colour resource id that setColor picks from the
				    // result index.
				    tv_22.setTextColor(context.getResources().getColor(mPSARecord.color));
				} 	
				
				// For every test type the displayed text comes from the board, not from the record
				// strings set above.
				tv_22.setText(mTestBoard.getTestResultString(true));
			}
		}    	
    }	

	/**
	 * Must run after displayResult, since it reads mRecords and the board config that method
	 * loaded. Each append is followed by updateUI so the scrolling view shows the new line.
	 */
	public void displayDebugLog(){
		 tv_3.setText("Start");
		 tv_3.updateUI();		 
		 String r_str1=mLocalUserDataService.readStringKeyFromSharePreference("TestingResult", "Start");	
		 tv_3.append("Test Start:"+r_str1);
		 tv_3.updateUI();
		 
		 String r_str2=mLocalUserDataService.readStringKeyFromSharePreference("TestingResult", "Complete");	
		 tv_3.append("Test Complete:"+r_str2);
		 tv_3.updateUI();	
		 
		 if(mRecords.size()==2){
			 tv_3.append("CL: areaMax="+(String) mRecords.get(0).get("tv_4")+", areaAll="+(String) mRecords.get(0).get("tv_5"));  
			 tv_3.updateUI(); 
			 tv_3.append("CL: delta="+(String) mRecords.get(0).get("tv_6")+", cv="+(String) mRecords.get(0).get("tv_7"));  
			 tv_3.updateUI(); 		  	 
			 tv_3.append("TL: areaMax="+(String) mRecords.get(1).get("tv_4")+", areaAll="+(String) mRecords.get(1).get("tv_5"));  
			 tv_3.updateUI();
			 tv_3.append("TL: delta="+(String) mRecords.get(1).get("tv_6")+", cv="+(String) mRecords.get(1).get("tv_7"));  
			 tv_3.updateUI();	
			 
			 tv_3.append("mTestBoard::");
			 tv_3.updateUI();
			 tv_3.append("--TestType="+mTestBoard.testType+", ExpDate="+mTestBoard.expirationDate);
			 tv_3.updateUI();		 
			 String tmp_valueTable="";
			 // Values are joined with a trailing comma, so a table {1,2} prints as "1,2,".
			 for(int k=0;k<mTestBoard.testStrip[0].testLine[0].valueTable.length;k++){
				 tmp_valueTable+=String.valueOf(mTestBoard.testStrip[0].testLine[0].valueTable[k])+",";
			 } 
			 tv_3.append("--ValueTable="+tmp_valueTable);
			 tv_3.updateUI();	 	 
			 String tmp_valueString="";
			 for(int k=0;k<mTestBoard.testStrip[0].testLine[0].valueString.length;k++){
				 tmp_valueString+=mTestBoard.testStrip[0].testLine[0].valueString[k]+",";
			 } 
			 tv_3.append("--ValueString="+tmp_valueString);
			 tv_3.updateUI();	 
			 
			 tv_3.append("--mResultString="+"\""+mResultString+"\"");
			 tv_3.updateUI();	  
			 tv_3.append("--_TestResult="+"\""+mTestBoard.getTestResultString(true)+"\"");
			 tv_3.updateUI();	 
			 tv_3.append("--end--");
			 tv_3.updateUI();	 
		 }else{
			 tv_3.append("Error in line detection ("+mRecords.size()+", should be 2)!");
			 tv_3.updateUI();	    
		 }	 
	}
	
	
	/**
	 * Confirm copies the edited text into mPSARecord.note and tv_note; cancel leaves both
	 * unchanged.
	 */
	public void showNoteDialog(String note){
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog=null;
		}
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		View layout = (View)getActivity().getLayoutInflater().inflate(R.layout.dialog_note, null);
		builder.setTitle(R.string.info_note);
		builder.setView(layout); 
		final EditText et_1=(EditText) layout.findViewById(R.id.et_1);
		et_1.setText(note); 
		 
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				mPSARecord.note=et_1.getText().toString();
				tv_note.setText(mPSARecord.note);
			}
			
		});	
		
		builder.setNegativeButton(R.string.info_cancel,new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}			
		});		 
		mDialog =builder.show(); 
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.alpha = 0.95f;  // 为了在Dialog时能看到原来的图像															
	    // flags is assigned, not combined, so the dialog window keeps only the dim-behind flag, at
	    // the 0.25 amount set next.
	    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    params.dimAmount = 0.25f;  // dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全暗
		mDialog.getWindow().setAttributes(params);		
	}
	
	@Override
	public void showResultActivity(){
		write2LogFile();
		Bundle mBundle=new Bundle();
		mBundle.putInt("image_id", R.drawable.wecare_reference_psa);
		mBundle.putInt("_id", mMyDailyRecordsDB.get_id());
		mBundle.putString("tv_date", MyTimeUtility.dateToString(yyyy, mm, dd));
		mBundle.putString("tv_time", MyTimeUtility.hhmmToString(hh, minute));
		mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, timeperiod));
		mBundle.putInt("type", mMyDailyRecordsDB.getType());
		mBundle.putString("tv_data", mMyDailyRecordsDB.getData());
		Intent intent=new Intent();
		intent.putExtras(mBundle);
		intent.setClass(context, WeCareDisplayRecordResultActivity.class);
		startActivityForResult(intent, 1703);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	@Override
	public void resetContents(){	
	}
    
    /**
     * The toast with the URL shows every time, but the request thread starts only when the service
     * is not offline and a network is present.
     */
    public void startThreadSendResult2WeCareBox(){//CMD action=display&string=测试结果&
    	String urlPath="http://192.168.1.1:8080/?action=display&string="+mResultString+"&";
    	Toast.makeText(context, "urlPath="+urlPath, Toast.LENGTH_SHORT).show();
    	
    	if(!mLocalUserDataService.isoffline && MyHttpUtility.hasNetwork(context)){
			new Thread(runnableSendResult2WeCareBox).start();
    	} 
    }
    
	/**
	 * Reports through the Handler: what=0 for HTTP 200, 1 for any other status, 2 for an exception
	 * with its message in obj. The connection is disconnected in every case.
	 */
	private Runnable runnableSendResult2WeCareBox=new Runnable(){
		@Override
		public void run() {
			Message mMessage=new Message();
			HttpURLConnection mHttpURLConnection=null;
			try{
				// The URL is rebuilt here, so it carries mResultString as it stands when the
				// thread runs.
				String urlPath="http://192.168.1.1:8080/?action=display&string="+mResultString+"&";
				URL url=new URL(urlPath);

				mHttpURLConnection=(HttpURLConnection)url.openConnection();
				mHttpURLConnection.setConnectTimeout(5000);
				mHttpURLConnection.setRequestMethod("GET");
				mHttpURLConnection.connect();				
				if(mHttpURLConnection.getResponseCode()!=200){
					mMessage.what=1;
					mHandleSendResult2WeCareBox.sendMessage(mMessage);
				}else{
					mMessage.what=0;
					mHandleSendResult2WeCareBox.sendMessage(mMessage);
	
				}
			}catch(Exception e){
				mMessage.what=2;
				mMessage.obj=e.getMessage();
				mHandleSendResult2WeCareBox.sendMessage(mMessage);
				
				e.printStackTrace();
			}finally{
				if(mHttpURLConnection!=null){
					mHttpURLConnection.disconnect();
				}
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, and the toasts run there rather than on the worker thread.
	 */
	private Handler mHandleSendResult2WeCareBox=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				Toast.makeText(context, "send to wecarebox success", Toast.LENGTH_SHORT).show();   
				break;
			case 1:
				Toast.makeText(context, "send to wecarebox failure", Toast.LENGTH_SHORT).show();  			
				break;
			case 2:			
			    Toast.makeText(context, "send to wecarebox failure,"+String.valueOf(msg.obj), Toast.LENGTH_SHORT).show(); 		
				break;
			default:
				break;
			}			
		}
	};		
	
	public void refreshDisplay(){
		// These theme colours replace the colours set in setContents and displayResult, except a
		// result colour on tv_22, because refreshDisplay runs last in onStart.
		tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_211.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_212.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_213.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_time.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		// Only a still-white result colour is themed, so red, green or PSA result colours chosen
		// in displayResult survive.
		if(tv_22.getCurrentTextColor()==context.getResources().getColor(R.color.white)){
			tv_22.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}
		tv_231.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_note.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_41.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		// tv_save is not looked up in this class and must already be set when this runs.
		tv_save.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		tv_3.setBackgroundColor(context.getResources().getColor(R.color.black));

		ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));	
		ll_note.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_41.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_save.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));		
		
		// invalid results offer the stop button instead of saving
		switch(mTestBoard.getTestResultIndex(true)){
			// This switch also replaces the tv_41 visibility set from the debug flag in
			// setContents, because refreshDisplay runs after it.
			case -6:
			case -5:
			case -4:
				tv_41.setVisibility(View.VISIBLE);
				tv_save.setVisibility(View.GONE); 
				break;
			default:
				tv_41.setVisibility(View.GONE);
				tv_save.setVisibility(View.VISIBLE);
				break;
		}
	}
}

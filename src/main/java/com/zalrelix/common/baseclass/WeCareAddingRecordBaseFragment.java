/*
 * Base fragment for screens that add a daily record. On save it calls checkRecord, fills a
 * MyDailyRecordsDB from the date and time fields, and inserts it locally. It then stops there when
 * offline, or posts the record to the server on a worker thread. The worker reports back through
 * mHandler with code 0 (success), 2 (post returned an "error:" string), 3 (non-zero server code)
 * or 4 (bad JSON). Success updates the local row with the server's record id; failure deletes it.
 * As written, checkRecord returns -1, so saving does nothing until it is overridden.
 */
package com.zalrelix.common.baseclass;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCareAddingRecordBaseFragment extends Fragment {
	private static String TAG_AddingZalreLixRecordBaseFragment="AddingZalreLixRecordBaseFragment";

	protected Context context;
	protected FragmentActivity thisActivity;
	protected Fragment thisFragment;
	protected MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	protected MyDailyRecordsDB mMyDailyRecordsDB;
	protected LocalUserDataService mLocalUserDataService;
	protected MyProgressingDialog mMyProgressingDialog;
	protected TextView tv_save;
	protected Thread mThreadSync;
	
	/**
	 * These fields drive setMyDailyRecordsDB and are written to the state bundle under their own
	 * names.
	 */
	public int yyyy,mm,dd,hh,minute,timeperiod;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----onCreateView");
		// Inflating with a null parent means the root's layout params from XML are not applied.
		View view=inflater.inflate(R.layout.zalrelix_addingrecordbase_frame, null);
        return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----onActivityCreated");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("yyyy", yyyy);
		outState.putInt("mm", mm);
		outState.putInt("dd", dd);
		outState.putInt("hh", hh);
		outState.putInt("minute", minute);
		outState.putInt("timeperiod", timeperiod);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both fields hold the same activity; it is kept as the context for toasts, the dialog and
		// the database helpers.
		context=getActivity();
		thisActivity=getActivity();
		thisFragment=this;
		mLocalUserDataService=new LocalUserDataService(context);
		mMyDailyRecordsDBHelper=new MyDailyRecordsDBHelper(context);
		mMyDailyRecordsDB=new MyDailyRecordsDB();
	}


	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----onStart");
		
		// setContents must run first, because setListeners attaches to the tv_save it finds; both
		// rely on getView, which is non-null by onStart.
		setContents();
		setListeners();	

		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----onStart:yyyy="+yyyy+", mm="+mm+", dd="+dd+", hh="+hh+", minute="+minute+", timeperiod="+timeperiod);
		refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(),yyyy,mm,dd);
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----onResume");

		//actionBar
		if(mLocalUserDataService.mPersonalConfig.isFlag_showtitle()){
			getActivity().getActionBar().show();
		}
		else{
			getActivity().getActionBar().hide();
		}
	}
	
	public void setContents(){
		tv_save=(TextView)getView().findViewById(R.id.tv_save);	
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----setContents");
	}
	
	public void setListeners(){
		Log.d(TAG_AddingZalreLixRecordBaseFragment, "----setListeners");
		tv_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A negative result aborts the save before anything is stored.
				int r_check=checkRecord();
				if(r_check<0){
					return;
				}
				setMyDailyRecordsDB();

				// The local insert happens first so the record exists even offline; its row id is
				// kept so the handler can later update or delete that same row.
				int r_id=mMyDailyRecordsDBHelper.insertMyDailyRecord(mMyDailyRecordsDB);
				mMyDailyRecordsDB.set_id(r_id);
				
				// When offline, the record stays local only and no progress dialog is shown.
				if(mLocalUserDataService.isoffline || !MyHttpUtility.hasNetwork(context)){
					Toast.makeText(context, R.string.info_save_local, Toast.LENGTH_LONG).show();
					showResultActivity();		
				}
				else{	
					startThreadSync(0);
				}								
			}		
		});
	}	
	
    private void showProgressingDialog()
    {
    	mMyProgressingDialog=new MyProgressingDialog(context);
        mMyProgressingDialog.setCancelable(false);
        mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	@Override
			public void onCancel(DialogInterface dialog) {
        		// Shuts down the connection manager of the shared static client and clears the
        		// field.
        		MyHttpUtility.httpClient.getConnectionManager().shutdown();
        		MyHttpUtility.httpClient = null;
        		Toast.makeText(context, getString(R.string.info_sync)+getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
			}
    	});
        
        mMyProgressingDialog.show();
        mMyProgressingDialog.showMessage(R.string.info_inprogress);
    }
	
    private void dismissProgressingDialog()
    {
    	if (mMyProgressingDialog != null) {//本次任务已经结束，关闭正在工作对话框
    		mMyProgressingDialog.dismiss();
    	}
    	// Clearing the reference makes a second call harmless.
    	mMyProgressingDialog=null;
    }
    
    protected void startThreadSync(int optype) {
    	showProgressingDialog();
    	
		// interrupt only sets a flag, and runnableInsert never checks it, so an earlier post can
		// still finish and send its message.
		if(mThreadSync!=null){
			mThreadSync.interrupt();
	    	mThreadSync=null;
		}	
		
		// Only optype 0 creates a thread; any other value leaves mThreadSync null and starts
		// nothing.
		switch(optype){
		case 0:mThreadSync=new Thread(runnableInsert);break;
		case 1:mThreadSync=null;break;
		default:mThreadSync=null;break;
		}
		
		if(mThreadSync!=null){
			mThreadSync.start();
		}
    }
	private Runnable runnableInsert=new Runnable() {
		public void run(){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("action", "createtestdata");
			map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
			map.put("accesstoken", mLocalUserDataService.accesstoken);
			
			// The whole record travels as one JSON string in the "testdata" parameter.
			String str_testdata=MyTimeUtility.getJsonOfMyDailyRecordsDB(mMyDailyRecordsDB);
			map.put("testdata", str_testdata);
			
			String str_result=MyHttpUtility.post(WeCareConstants.URL_TESTDATA, map);			
			Log.i(TAG_AddingZalreLixRecordBaseFragment, "http-post: result -> "+str_result);
			
			Message r_msg=new Message();
			// post reports transport failure with an "error:" prefix instead of throwing; that
			// maps to code 2.
			if(str_result.startsWith("error:")){
				r_msg.what=2;
			}
			else{
				try {
		        	JSONObject jsonHttpResponse=new JSONObject(str_result);
		        	
		            int r_code=jsonHttpResponse.getInt("code");
		            String r_response = jsonHttpResponse.getString("msg");
					Log.i(TAG_AddingZalreLixRecordBaseFragment, "http-post: code -> "+r_code);
		        	Log.i(TAG_AddingZalreLixRecordBaseFragment, "http-post: msg -> "+r_response);
		            // Only server code 0 counts as success. For example, data
		            // "{\"testdataid\":17}" sets recordid to 17, and a null or missing data leaves
		            // it at -1.
		            switch(r_code){
		            case 0:{
		            	r_msg.what=0;
		            	
		            	if(!jsonHttpResponse.isNull("data")){
			            	String r_data=jsonHttpResponse.getString("data"); 
							Log.i(TAG_AddingZalreLixRecordBaseFragment, "http-post: data -> "+r_data);
							
				        	JSONObject jsonDataResponse=new JSONObject(r_data);
							
				        	int r_recordid=jsonDataResponse.getInt("testdataid");
				        	mMyDailyRecordsDB.setRecordid(r_recordid);
		            	}
		            	break;
		            }
		            default:{
		            	r_msg.what=3;
		            	break;
		            }
		            }
		        } catch (JSONException e) {
		        	// Missing "code" or "msg", or a malformed data payload, all end up as code 4.
		        	r_msg.what=4;
		            e.printStackTrace();
		        }
			}			
			mHandler.sendMessage(r_msg);
		}	
	};
	/**
	 * Created as a field initializer on the thread building the fragment, so handleMessage runs
	 * there, where dialogs and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg){
			dismissProgressingDialog();
			switch(msg.what){
				case 0:
					// Saves the server record id set by the worker into the local row.
					mMyDailyRecordsDBHelper.updateMyDailyRecord(mMyDailyRecordsDB);
					
					showResultActivity();
					resetContents();		
					break;
				case 2:
				case 3:
				case 4:
			        // The toast appends syncmsgnoToString of the failure code to the generic HTTP
			        // error text.
			        String r_errmsg=thisActivity.getResources().getString(R.string.error_http_error)+", "+mLocalUserDataService.syncmsgnoToString(msg.what);
			        Toast.makeText(context, r_errmsg, Toast.LENGTH_SHORT).show();	
			        
					// Unlike the offline path, a failed online save leaves no local copy.
					mMyDailyRecordsDBHelper.deleteMyDailyRecord(mMyDailyRecordsDB.get_id());
					resetContents();
					break;
				default:
					break;
			}	
		}	
	};

	
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd){
		Toast.makeText(context, "stub: WeCareAddingRecordBaseFragment::refreshDailyRecords",
				Toast.LENGTH_LONG).show();		
	}	
	public int checkRecord(){
		Toast.makeText(context, "stub: WeCareAddingRecordBaseFragment::checkRecord",
				Toast.LENGTH_LONG).show();
		return -1;		
	}
	public void setMyDailyRecordsDB(){
		// Both ids start as -1; the local insert and the server response fill them in later.
		mMyDailyRecordsDB.set_id(-1);
		mMyDailyRecordsDB.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
		mMyDailyRecordsDB.setRecordid(-1);
		mMyDailyRecordsDB.setSource(mLocalUserDataService.deviceid);
		
		mMyDailyRecordsDB.setDate(MyTimeUtility.dateToString(yyyy, mm, dd));
		mMyDailyRecordsDB.setTime(MyTimeUtility.hhmmssToString(hh, minute, 0));
		mMyDailyRecordsDB.setTimePeriod(timeperiod);
		// The timestamp comes from the same fields as the date and time strings, so all three
		// agree.
		mMyDailyRecordsDB.setTs(MyTimeUtility.getTimestamp(yyyy, mm, dd, hh, minute));				
	}
	
	public void showResultActivity(){			
		Toast.makeText(context, "stub: WeCareAddingRecordBaseFragment::showResultActivity",
				Toast.LENGTH_LONG).show();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
		Toast.makeText(context, "stub: WeCareAddingRecordBaseFragment::onActivityResult",
				Toast.LENGTH_LONG).show();
	}
	
	public void resetContents(){
		Toast.makeText(context, "stub: WeCareAddingRecordBaseFragment::resetContents",
				Toast.LENGTH_LONG).show();
	}
}

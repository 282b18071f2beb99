/*
 * Imports blood-pressure records from a fixed bp.xls file in the app's import folder and stores
 * them as daily records. Tapping tv_1 reads the spreadsheet through MyFileUtility.readBPfromExcel
 * and toasts either a failure with the path or the record count. It then converts each record and
 * inserts it through the MyDailyRecordsDBHelper that onCreate creates, one insert per record.
 */
package com.zalrelix.function.engineering;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyTimeUtility;

public class XLSActivity extends WeCareBaseActivity{
	private static String TAG_ReadXLSActivity = "ReadXLSActivity";
	
	private TextView tv_1;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileop_frame);
		
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext);
	}
	
    @Override    
    protected void onStart() 
    { 
    	super.onStart();
		setTitle(R.string.info_xls_file, true, false);
    }
    
	@Override
	public void setContents(){
		super.setContents();
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
	}  	
    
	@Override
	public void setListeners(){
		super.setListeners();
		tv_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				String r_file_fullname = MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_IMPORT, "bp.xls");
				
				MyBPRecord[] r_bprecords = MyFileUtility.readBPfromExcel(mContext, r_file_fullname);
				
				// A null result means the read failed. An empty array still counts as success,
				// showing "total 0 records" and inserting nothing.
				if (r_bprecords == null)	{
					String str_msg = getString(R.string.info_failure) + ", " + r_file_fullname;
					Toast.makeText(mContext, str_msg, Toast.LENGTH_LONG).show();
				}
				else {
					String str_msg = getString(R.string.info_success) + ", total " + r_bprecords.length + " records!";
					Toast.makeText(mContext, str_msg, Toast.LENGTH_LONG).show();
					
					MyDailyRecordsDB[] r_mydailyrecords = new MyDailyRecordsDB[r_bprecords.length];
					
					for (int i = 0; i < r_bprecords.length; i ++)	{
						// The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" and split at its
						// single space: element 0 holds the yyyy-MM-dd part and element 1 holds
						// the HH:mm:ss part.
						String[] str_strings = MyTimeUtility.timestampToString(r_bprecords[i].ts, "yyyy-MM-dd HH:mm:ss").split(" ");
						
						r_mydailyrecords[i] = new MyDailyRecordsDB();
						// Each record is stored under the user who is signed in at the time of the
						// tap.
						r_mydailyrecords[i].setUserid(mLocalUserDataService.mCurrentUser.getUserid());
						r_mydailyrecords[i].setDate(str_strings[0]);
						r_mydailyrecords[i].setTime(str_strings[1]);
						r_mydailyrecords[i].setTs(r_bprecords[i].ts);
						r_mydailyrecords[i].setTimePeriod(0);
						// 5: blood pressure record
						r_mydailyrecords[i].setType(5);
						// The full record is kept as its JSON string, and the same JSON is logged
						// with its index for tracing.
						r_mydailyrecords[i].setData(r_bprecords[i].getJsonString());
						
						String str_msg1 = "i=" + i + ", " + r_bprecords[i].getJsonString();
						Log.d(TAG_ReadXLSActivity, str_msg1);
						
						// Records are inserted one by one as they are built. The array is never
						// used afterwards, and tapping again imports the same file again.
						mMyDailyRecordsDBHelper.insertMyDailyRecord(r_mydailyrecords[i]);
						continue;
					}
				}
	        	return;
			}
		});
	}	
	
	@Override  
	public void onBackPressed() {
		// Going back always reports RESULT_CANCELED with the launching intent, even after a
		// successful import.
		setResult(RESULT_CANCELED, getIntent());
		finish();
    }
}

/*
 * Lets the user edit the current patient's name, gender, birthday, height and weight, then saves
 * them locally and, when needed, posts them to the server. setContents fills the fields from
 * mCurrentPatient once. Each edit listener sets isSyncNeeded, which onPause stores and onStart
 * reads back so it survives leaving the screen. Submit checks that name, height and weight are
 * filled and writes them into the stored patient row. If offline or without a network it only
 * reports a local save. Otherwise it either closes when nothing changed or starts a background
 * thread that posts the stored row; that thread reports back through mHandler, which dismisses the
 * progress dialog, stores the flag and closes.
 */
package com.zalrelix.function.mycenter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.db.PatientDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends WeCareBaseActivity {
    private static String TAG_PersonalInfoActivity = "PersonalInfoActivity";
    
    /**
     * Message codes the sync thread sends to mHandler.
     */
    private static final int MSG_SYNC_PATIENT_ERROR = 0;
    private static final int MSG_SYNC_PATIENT_DONE = 1;

    /**
     * Filled by the date picker; mm is 1-based, unlike the Calendar month.
     */
    private int yyyy;
    private int mm;
    private int dd;

    /**
     * Set by any edit and cleared only by a successful sync. It is saved in onPause and restored
     * in onStart.
     */
    private boolean isSyncNeeded = false;
    private boolean b_fields_loaded = false;
    
    private LinearLayout ll_personal_info;
    
    private TextView tv_username;

    private EditText et_name;

    private EditText et_height;

    private EditText et_weight;

    private TextView tv_birthday;
    private LinearLayout ll_birthday;

    private RadioGroup rg_gender;
    
    private TextView tv_submit;
    
	private PatientDBHelper mPatientDBHelper;
	
	private MyProgressingDialog mSyncProgressDialog;
	private Thread mSyncPatientThread;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_info_frame);
        
      	mPatientDBHelper = new PatientDBHelper(this);
    }

    @Override
	protected void onStart() {
		super.onStart();
		
		setTitle(R.string.personal_center_brief, true, false);
		
        isSyncNeeded = false;
		// An empty string means nothing has been saved yet, so the flag stays false;
		// Boolean.valueOf yields true only for "true" in any letter case.
		String str = mLocalUserDataService.readStringKeyFromSavedContext("PersonalInfoActivity_isSyncNeeded");
        if (str.isEmpty() == false)
        {
        	isSyncNeeded = Boolean.valueOf(str);
        }

		
	}
    
	@Override
	public void onPause() {
		super.onPause();

		mLocalUserDataService.updateStringKeyToSavedContext("PersonalInfoActivity_isSyncNeeded", String.valueOf(isSyncNeeded));
		
	    Log.d(TAG_PersonalInfoActivity, "----onPause");
	}
	
    @Override
	public void onBackPressed() {
		Log.i(TAG_PersonalInfoActivity, "-onBackPressed");
		
		finish();
	}
    
	
	@Override
	public void setContents() {
    	super.setContents();
    	// The fields are filled from the patient only on the first start, so anything typed or
    	// chosen since is kept on return to the screen.
    	boolean b_load = !b_fields_loaded;
    	b_fields_loaded = true;
    	
        ll_personal_info = (LinearLayout) findViewById(R.id.ll_personal_info);


    	tv_username = (TextView) findViewById(R.id.tv_username);
    	tv_username.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	tv_username.setText(mLocalUserDataService.mCurrentUser.getUsername());

        et_name = (EditText) findViewById(R.id.et_name);
        // A stored name of "TBD" is treated like no name, and the field is left empty.
        if (b_load && mLocalUserDataService.mCurrentPatient.getName().isEmpty() == false &&
        		mLocalUserDataService.mCurrentPatient.getName().equals("TBD") == false)
        	et_name.setText(mLocalUserDataService.mCurrentPatient.getName());
        
    	rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
    	
        RadioButton rb_male = (RadioButton) findViewById(R.id.rb_male);
        RadioButton rb_female = (RadioButton) findViewById(R.id.rb_female);

        if (b_load) {
        	// Gender 0 means male and any other value female; the submit handler maps back the
        	// same way, male to 0 and female to 1.
        	if (mLocalUserDataService.mCurrentPatient.getGender() == 0)
        		rg_gender.check(rb_male.getId());
        	else
        		rg_gender.check(rb_female.getId());
        }
        
    	
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        if (b_load)
        	tv_birthday.setText(mLocalUserDataService.mCurrentPatient.getBirthday());

        et_height = (EditText) findViewById(R.id.et_height);
        // A stored height or weight of -1 means no value, so the field is left empty.
        if (b_load && mLocalUserDataService.mCurrentPatient.getHeight() != -1)
        	et_height.setText(String.valueOf(mLocalUserDataService.mCurrentPatient.getHeight()));

        et_weight = (EditText) findViewById(R.id.et_weight);
        if (b_load && mLocalUserDataService.mCurrentPatient.getWeight() != -1)
        	et_weight.setText(String.valueOf(mLocalUserDataService.mCurrentPatient.getWeight()));
        
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        ll_birthday.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_submit.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_submit.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		

	}


	@Override
    public void setListeners() {
    	super.setListeners();
    	
        rg_gender.setOnCheckedChangeListener(listen);

        ll_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// These defaults, 1 January 1970 with a 0-based month as in Calendar.MONTH, are
				// used when the birthday text does not parse, for example when it is empty.
				int year = 1970;
				int monthOfYear = 0;
            	int dayOfMonth = 1;
            	
            	try {
                	// For example, "1985-03-07" gives year 1985, MONTH 2 and day 7. onDateSet must
                	// write dates in this same pattern for the dialog to reopen at them.
                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					Date date = sdf.parse(tv_birthday.getText().toString());
					Calendar cal = Calendar.getInstance() ;
					cal.setTime(date);
					year = cal.get(Calendar.YEAR);
					monthOfYear = cal.get(Calendar.MONTH);
					dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// 创建一个DatePickerDialog实例，并指定创建时默认显示的日期，然后关联一个监听器，当用户点选设置
                // 日期后,获取被选中的具体日期
				DatePickerDialog datePickerDialog = new DatePickerDialog(PersonalInfoActivity.this, new MyDatePickerDialog(), 
                      year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
			}
		});
        

        
        // 点击空白处，取消输入法
        ll_personal_info.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Moving focus to the container takes it from the edit fields. The keyboard is hidden
			// through et_name's window token, which belongs to this same window.
			ll_personal_info.setFocusable(true);
			ll_personal_info.setFocusableInTouchMode(true);
			ll_personal_info.requestFocus();
			
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
	        
			// Returning false leaves the touch unconsumed, so other handlers still receive it.
			return false;
		}
		});
        
        et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Any change, even one that restores the old text, marks the screen for sync.
				isSyncNeeded = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        

        et_height.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				isSyncNeeded = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

        et_weight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				isSyncNeeded = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

        
        tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validateInputs() == true)
				{
					//update local DB; the stored row keeps the fields this screen does not edit
					
					PatientDB r_patient = mPatientDBHelper.readPatient(mLocalUserDataService.mCurrentUser.getUserid());
					
					r_patient.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
					r_patient.setName(et_name.getText().toString());
					int i_gender;
					
					if (rg_gender.getCheckedRadioButtonId() == R.id.rb_male)
	                	i_gender = 0;
	                else
	                	i_gender = 1;
					r_patient.setGender(i_gender);

					r_patient.setBirthday(tv_birthday.getText().toString());
					// Integer.valueOf parses the field text; validateInputs has already rejected
					// empty height and weight.
					r_patient.setHeight(Integer.valueOf(et_height.getText().toString()));
					r_patient.setWeight(Integer.valueOf(et_weight.getText().toString()));
					
					mPatientDBHelper.updatePatient(r_patient);
					
					// sync with server
					if (mLocalUserDataService.isoffline || !MyHttpUtility.hasNetwork(mContext)) {
						Toast.makeText(mContext, R.string.info_save_local, Toast.LENGTH_LONG).show();
						
					} else {
						// With no edits since the last successful sync there is nothing to post,
						// so the screen just closes.
						if (isSyncNeeded)
						{
				        	initSyncProgressDialog();
				        	startSyncPatientThread();
						}
						else
							PersonalInfoActivity.this.finish();
					}
				}
			}
		});
        
	}


    /**
     * The switch cases do nothing; any change of the checked button marks the screen for sync.
     */
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {  
        public void onCheckedChanged(RadioGroup group, int checkedId) {  
            switch (group.getCheckedRadioButtonId()) { // 通过RadioGroup.getCheckedRadioButtonId()  
                                                    // 方法获取到当然被check的radioButton的id  
            case R.id.rb_male:  
            	break;
                
            case R.id.rb_female:   
            	break;
                
            }  
            
            isSyncNeeded = true;
        }  
    };

    
    /**
     * Runs the same emptiness check as validateInputs. On success it puts the fields into the
     * launching intent, with gender as 0 or 1 and height and weight as strings, and sets
     * RESULT_OK. On failure it sets no result.
     */
    public boolean onSubmit(View view) {
    	boolean r_ret = true;
    	
        Intent intent = getIntent();
        
        if (et_name.getText().toString().isEmpty()
        		|| et_height.getText().toString().isEmpty()
        		|| et_weight.getText().toString().isEmpty()) 
        {
            Toast.makeText(this, R.string.error_strings_empty, Toast.LENGTH_LONG).show();
            r_ret = false;
        }
        else
        {
            intent.putExtra("name", et_name.getText().toString());
            
            int i_gender;
            if (rg_gender.getCheckedRadioButtonId() == R.id.rb_male)
            	i_gender = 0;
            else
            	i_gender = 1;
            intent.putExtra("gender", i_gender);
            
            intent.putExtra("birthday", tv_birthday.getText().toString());
            intent.putExtra("height", et_height.getText().toString());
            intent.putExtra("weight", et_weight.getText().toString());

            setResult(RESULT_OK, intent);
    	}
        
        return(r_ret);	
    }
    
    
    private void initSyncProgressDialog()
    {
    	mSyncProgressDialog = new MyProgressingDialog(mContext);
    	// Back and outside touches do not close the dialog while the sync runs.
    	mSyncProgressDialog.setCancelable(false);
    	mSyncProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
		        // Shuts down the shared client's connections and clears the static field.
		        MyHttpUtility.httpClient.getConnectionManager().shutdown();
		        MyHttpUtility.httpClient = null;
		        
		    	Toast.makeText(mContext, 
		    			new StringBuilder(getString(R.string.info_sync)).append(getString(R.string.info_cancel)), Toast.LENGTH_LONG).show();
			}
		});
    	
    	mSyncProgressDialog.show();
    	mSyncProgressDialog.showMessage(R.string.info_inprogress);
    }


    /**
     * Runs on the sync thread. It reads back the row the submit handler just wrote, so it posts
     * the stored values rather than the field text.
     */
    private Runnable runnableSyncPatient = new Runnable() {

        public void run() {
        	
        	//prepare POST data
			HashMap<String, String> map = new HashMap<String, String>();
			
			PatientDB r_patient = mPatientDBHelper.readPatient(mLocalUserDataService.mCurrentUser.getUserid());
			
			long r_tmp_ts = MyTimeUtility.getCurrentTimestamp();
			Log.d(TAG_PersonalInfoActivity, "-runnableSyncPatient, currenttime=" + r_tmp_ts);
			
        	// The time is stored under "currenttime1" before posting and under "currenttime2"
        	// after a successful reply.
        	mLocalUserDataService.updateStringKeyToSavedContext("currenttime1", String.valueOf(r_tmp_ts));
			
			//need accesstoken for server authentication
			map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
			// The userid and accesstoken identify the user to the server.
			map.put("accesstoken", mLocalUserDataService.accesstoken);
			
			map.put("action", "create");
			map.put("name", String.valueOf(r_patient.getName()));
			map.put("type", String.valueOf(r_patient.getType()));
			map.put("gender", String.valueOf(r_patient.getGender()));				
			map.put("birthday", String.valueOf(r_patient.getBirthday()));
			map.put("height", String.valueOf(r_patient.getHeight()));
			map.put("weight", String.valueOf(r_patient.getWeight()));				
			
			//post to server
			String str_result = MyHttpUtility.post(
					WeCareConstants.URL_PATIENT, map);
			
        	// A reply starting with "error:" is treated as failure. Otherwise the reply is parsed
        	// as JSON: code 0 means success, and any other code or unparsable text is handled as
        	// an error.
        	if (str_result.startsWith("error:") == true)
        	{
        		mSyncProgressDialog.dismiss();
        		mHandler.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);
        	}
        	else
        	{
		        JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(str_result);
					
			        int r_code = jsonResult.getInt("code");
			        
			        switch(r_code) {
			        case 0:
			        	//patient synced successfully
			        	
						r_tmp_ts = MyTimeUtility.getCurrentTimestamp();
						Log.d(TAG_PersonalInfoActivity, "-runnableSyncPatient, currenttime2=" + r_tmp_ts);

						mLocalUserDataService.updateStringKeyToSavedContext("currenttime2", String.valueOf(r_tmp_ts));

			        	mHandler.sendEmptyMessage(MSG_SYNC_PATIENT_DONE);
			        	break;
			        	
			        default:
			        	mHandler.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);
			        	
						break;
					}
					
				} catch (JSONException e) {
					
					mHandler.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);
					
					e.printStackTrace();
				}
        	}
        }
    };
    
    
    /**
     * The no-argument constructor binds the handler to the looper of the thread building the
     * activity, so handleMessage runs there rather than on the sync thread.
     */
    private Handler mHandler = new Handler () {
		
    	public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SYNC_PATIENT_DONE:
				
				if (mSyncProgressDialog != null)
					mSyncProgressDialog.dismiss();
				
				mSyncPatientThread.interrupt();
				mSyncPatientThread = null;
				
				Toast.makeText(mContext, 
						new StringBuilder(TAG_PersonalInfoActivity).append(":MSG_SYNC_PATIENT_DONE")
						, Toast.LENGTH_LONG).show();
				// Cleared only here, after the server accepted the post.
				isSyncNeeded = false;
				break;
			
			case MSG_SYNC_PATIENT_ERROR:
				if (mSyncProgressDialog != null)
					mSyncProgressDialog.dismiss();
				
				if (mSyncPatientThread != null)
				{
					mSyncPatientThread.interrupt();
					mSyncPatientThread = null;
				}
				
	        	break;
		    }
			
			// Success clears the flag; a failed sync keeps it, so the next submit sends the edit
			// again. Either way it is persisted before closing.
			mLocalUserDataService.updateStringKeyToSavedContext("PersonalInfoActivity_isSyncNeeded", String.valueOf(isSyncNeeded));
			
			// Both outcomes close the screen once the flag is stored.
			finish();
		}
	};
	
	
    private void startSyncPatientThread()
    {
    	// Any earlier sync thread is interrupted and dropped before a new one takes its place.
    	if (mSyncPatientThread != null)
    	{
    		mSyncPatientThread.interrupt();
    		mSyncPatientThread = null;
    	}
    	
    	mSyncPatientThread = new Thread(runnableSyncPatient);
    	mSyncPatientThread.start();
    }
    
    

    /**
     * Checks only that name, height and weight are non-empty; the birthday and gender are not
     * checked.
     */
    public boolean validateInputs() {
        boolean r_ret = true;
        
        if (et_name.getText().toString().isEmpty()
        		|| et_height.getText().toString().isEmpty()
        		|| et_weight.getText().toString().isEmpty()) 
        {
            Toast.makeText(this, R.string.error_strings_empty, Toast.LENGTH_LONG).show();
            r_ret = false;
        }
        
        return(r_ret);
    }

    // DatePickerDialog接口
    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yyyy = year;
            // DatePicker months start at 0, so March arrives as 2 and is stored as 3 before
            // formatting.
            mm = monthOfYear + 1;
            dd = dayOfMonth;
            
            //update textview with the selected date
            String str_date = MyTimeUtility.dateToString(yyyy, mm, dd);
            tv_birthday.setText(str_date);

            // A chosen date counts as an edit even when it equals the old one.
            isSyncNeeded = true;
        }
    }
    
}

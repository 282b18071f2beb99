/*
 * Shows the current user's patient profile, lets the user edit contact fields and blood type in
 * place, and uploads the whole record to the server when leaving with changes not yet synced.
 * onStart reloads the patient from the local database into mLocalUserDataService.mCurrentPatient
 * and fills the views. Each edit callback writes the database and the in-memory patient at once
 * and sets isSyncNeeded. Name, gender, birthday, height, weight and blood type can also come back
 * from PersonalInfoActivity through onActivityResult. On back press with the flag set, a worker
 * thread posts the record and mHandler1 turns the outcome into a toast, saves the flag and
 * finishes.
 */
package com.zalrelix.function.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.db.PatientDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.dialog.SelectAddressDialog;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailActivity extends WeCareBaseActivity {
	private static String TAG_PersonalDetailActivity = "PersonalDetailActivity";

	private LinearLayout ll_show_profile;
	private LinearLayout ll_address,ll_telephone,ll_mobile,ll_email,ll_membershiptype,ll_bloodtype;
	private CircleImageView iv_show_profile;
	private TableLayout tl_basic_info;
	private TextView tv_address,tv_telephone,tv_mobile,tv_email,tv_membershiptype,tv_bloodtype;
	private ScrollView sv_1;
    private PatientDBHelper mPatientDBHelper;
    /**
     * True once a field has changed locally but the server has not accepted it; set by each edit
     * callback, cleared only by a reply with code 0, and saved and restored under the
     * PersonalDetailActivity_isSyncNeeded key so it outlives this screen.
     */
    private boolean isSyncNeeded = false;
    /**
     * Created anew on each back press that starts a sync; both the worker and mHandler1 may
     * dismiss it.
     */
    private MyProgressingDialog mMyProgressingDialog = null;
    
	/**
	 * What the worker sends to mHandler1; both values end in finish(), they differ only in whether
	 * the flag is cleared.
	 */
	private static final int MSG_SYNC_PATIENT_DONE = 1;
	private static final int MSG_SYNC_PATIENT_ERROR = 0;
	/**
	 * Replaced by startSyncPatientThread and set back to null by mHandler1 once a result arrives.
	 */
	private Thread mSyncPatientThread;
	/**
	 * Runs off the main thread: rereads the patient row so the post carries what the edit
	 * callbacks wrote to the database, then sends each field as a form parameter.
	 */
	private Runnable runnableSyncPatient = new Runnable() {
		@Override
		public void run() {
			PatientDB r_patient = mPatientDBHelper.readPatient(mLocalUserDataService.mCurrentUser.getUserid());
			long r_tmp_ts = MyTimeUtility.getCurrentTimestamp();
			Log.d(TAG_PersonalDetailActivity, "-runnableSyncPatient, currenttime="+r_tmp_ts);
			// Stores the time before the upload under currenttime1; currenttime2 is stored only
			// after a code 0 reply, so the pair brackets a successful request.
			mLocalUserDataService.updateStringKeyToSavedContext("currenttime1", String.valueOf(r_tmp_ts));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
			map.put("accesstoken", mLocalUserDataService.accesstoken);
			map.put("action", "create");//default action is create
			map.put("name", String.valueOf(r_patient.getName()));
			map.put("type", String.valueOf(r_patient.getType()));
			map.put("gender", String.valueOf(r_patient.getGender()));
			map.put("birthday", String.valueOf(r_patient.getBirthday()));
			map.put("height", String.valueOf(r_patient.getHeight()));
			map.put("weight", String.valueOf(r_patient.getWeight()));
			map.put("address", String.valueOf(r_patient.getAddress()));
			map.put("telephone", String.valueOf(r_patient.getTelephone()));
			map.put("mobile", String.valueOf(r_patient.getMobile()));
			map.put("email", String.valueOf(r_patient.getEmail()));
			map.put("membershiptype", String.valueOf(r_patient.getMembershiptype()));
			map.put("bloodtype", String.valueOf(r_patient.getBloodtype()));
			String str_result = MyHttpUtility.post(WeCareConstants.URL_PATIENT, map);
			// A result starting with error: counts as a failed request and is not parsed as JSON.
			if(str_result.startsWith("error:")){
				mMyProgressingDialog.dismiss();
				mHandler1.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);
			}
			else{
				//parse the result
				try {
					JSONObject result = new JSONObject(str_result);
					int r_code = result.getInt("code");
					// Only code 0 counts as success; any other code, like an unparseable body,
					// ends as MSG_SYNC_PATIENT_ERROR and leaves isSyncNeeded true.
					switch(r_code){
					case 0:
						r_tmp_ts = MyTimeUtility.getCurrentTimestamp();
						Log.d(TAG_PersonalDetailActivity, "-runnableSyncPatient, currenttime2="+r_tmp_ts);
						mLocalUserDataService.updateStringKeyToSavedContext("currenttime2", String.valueOf(r_tmp_ts));
						mHandler1.sendEmptyMessage(MSG_SYNC_PATIENT_DONE);
						break;
					default: mHandler1.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);break;
					}
				} catch (JSONException e) {
					//jump sync patient anyway
					mHandler1.sendEmptyMessage(MSG_SYNC_PATIENT_ERROR);
					e.printStackTrace();
				}
			}
		}
	};
	//Handler to cancel the Progressing Dialog and Thread
	private Handler mHandler1 = new Handler() {
		// The Handler is built during field initialisation on the main thread, so this runs there
		// and may touch the dialog and show toasts.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// On error the flag keeps its value, so the true saved below makes the next visit
			// still ask for a sync on back press.
			case MSG_SYNC_PATIENT_ERROR:
				if(mMyProgressingDialog!=null)
					mMyProgressingDialog.dismiss();
				if(mSyncPatientThread!=null){
					mSyncPatientThread.interrupt();
					mSyncPatientThread = null;
				}
				Toast.makeText(mContext, TAG_PersonalDetailActivity+":MSG_SYNC_PATIENT_ERROR", Toast.LENGTH_LONG).show();
				break;
			case MSG_SYNC_PATIENT_DONE:
				//dismiss mMyProgressingDialog, do sth. and finish this activity
				if(mMyProgressingDialog!=null)
					mMyProgressingDialog.dismiss();
				mSyncPatientThread.interrupt();
				mSyncPatientThread = null;
				Toast.makeText(mContext, TAG_PersonalDetailActivity+":MSG_SYNC_PATIENT_DONE", Toast.LENGTH_LONG).show();
				// Only a successful upload clears the flag.
				isSyncNeeded = false;
				break;
			}	
			// Both outcomes save the flag and close the activity, so a failed sync does not keep
			// the user on this screen.
			mLocalUserDataService.updateStringKeyToSavedContext("PersonalDetailActivity_isSyncNeeded",
					String.valueOf(isSyncNeeded));
			finish();
		}
	};
    
	private Resources resource;
	/**
	 * Dark grey marks an unset field, black a stored value, blue a value changed during this
	 * visit; onStart redraws everything in grey or black.
	 */
	private ColorStateList csl_darkgrey,csl_black, csl_blue;
	/**
	 * Blood type labels; a stored blood type is an index into this array, with -1 meaning not set.
	 */
	String []str_bloodtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_detail_frame);
        mPatientDBHelper = new PatientDBHelper(this);
        resource = (Resources)getBaseContext().getResources();
        csl_darkgrey = (ColorStateList)resource.getColorStateList(R.color.darkgrey);
        csl_black = (ColorStateList)resource.getColorStateList(R.color.black);
        csl_blue = (ColorStateList)resource.getColorStateList(R.color.blue);
		str_bloodtype = getResources().getStringArray(R.array.bloodtype_strings);// 获取资源数据
	}

    @Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.personal_center_detail, false, false);
		// Reread so the edits PersonalInfoActivity stored are shown and not written back stale.
		mLocalUserDataService.mCurrentPatient.setPatientDB(mPatientDBHelper.readPatient(mLocalUserDataService.mCurrentUser.getUserid()));
		showPatientBasicInfo();
		showPatientDetailInfo();
		//update the global variable for SyncPatientThread Function
		isSyncNeeded = false;
		// The saved string is empty when nothing was stored yet, leaving the flag false; otherwise
		// Boolean.valueOf gives true only for "true", ignoring case.
		String savedSyncNeeded = 
				mLocalUserDataService.readStringKeyFromSavedContext("PersonalDetailActivity_isSyncNeeded");
		if(!savedSyncNeeded.isEmpty()){
			isSyncNeeded = Boolean.valueOf(savedSyncNeeded);
		}
	}

    @Override
    public void onPause() {
    	super.onPause();
    	// Saving here keeps a pending sync while another screen such as PersonalInfoActivity is on
    	// top, since onStart reads it back.
    	mLocalUserDataService.updateStringKeyToSavedContext("PersonalDetailActivity_isSyncNeeded",
				String.valueOf(isSyncNeeded));
    	Log.d(TAG_PersonalDetailActivity,"----onPause");
    }    
	@Override
	public void onBackPressed(){
		Log.i(TAG_PersonalDetailActivity,"-onBackPressed");
		// With pending changes the activity does not finish here; mHandler1 finishes it once the
		// upload reports back.
		if(isSyncNeeded){
			//local profile has been changed, and need to be synched
			showProgressingDialog();
		    //start a thread to sync Patient info
			startSyncPatientThread();
		}
		else
			finish();
	}
	
    /**
     * Returns RESULT_OK with the launching intent unchanged; it writes and syncs nothing itself.
     */
    public void onClick_Save(View view) {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }    
    
    /**
     * Returns RESULT_CANCELED with the launching intent and closes the screen.
     */
    public void onClick_Cancel(View view) {
        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	setTitle(R.string.personal_center_detail);
        super.onActivityResult(requestCode, resultCode, data);
        // 1202 is the request code used when tl_basic_info starts PersonalInfoActivity.
        switch (requestCode)
        {
            case 1202:// 返回User设置信息
                switch (resultCode)
                {
                case RESULT_OK:
        			String name = data.getStringExtra("name");
        			int gender = data.getIntExtra("gender", 0);
        			String birthday = data.getStringExtra("birthday");
        			// Height and weight arrive as strings and are parsed, so a missing or
        			// non-numeric extra throws NumberFormatException; gender falls back to 0 and
        			// blood type to 1 when absent.
        			int height = Integer.parseInt(data.getStringExtra("height"));
        			int weight = Integer.parseInt(data.getStringExtra("weight"));
        			int bloodtype = data.getIntExtra("bloodtype", 1);
        			mLocalUserDataService.mCurrentPatient.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
        			mLocalUserDataService.mCurrentPatient.setName(name);
        			mLocalUserDataService.mCurrentPatient.setGender(gender);
        			mLocalUserDataService.mCurrentPatient.setBirthday(birthday);
        			mLocalUserDataService.mCurrentPatient.setHeight(height);
        			mLocalUserDataService.mCurrentPatient.setWeight(weight);
        			mLocalUserDataService.mCurrentPatient.setBloodtype(bloodtype);
        			// Saves the merged in-memory patient and redraws only the basic section, the
        			// part these extras change.
        			mPatientDBHelper.updatePatient(mLocalUserDataService.mCurrentPatient);
        			showPatientBasicInfo();
                    break;
                }
                break;
            default:
                break;
        }
    }
	
    /**
     * Draws the portrait, header and basic fields from mCurrentPatient; the text TBD or the number
     * -1 marks an unset field, drawn as info_not_set in dark grey. iv_show_profile must already be
     * bound by setContents.
     */
    public void showPatientBasicInfo(){
    	
		//show portrait
		iv_show_profile.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
		String strBrief = getString(R.string.personal_center_brief);
		TextView tv_basic_info = (TextView) findViewById(R.id.tv_basic_info);				
		String str_username = mLocalUserDataService.mCurrentUser.getUsername();		
		StringBuilder usernameinfo1 = new StringBuilder();
		// For a brief text "Profile" and username "u1" the header reads "Profile\t(u1)".
		usernameinfo1.append(strBrief).append("\t(").append(str_username).append(")");
		tv_basic_info.setText(usernameinfo1.toString());
		
    	TextView tv_name = (TextView) findViewById(R.id.tv_name);
    	if(mLocalUserDataService.mCurrentPatient.getName().equals("TBD")){
			tv_name.setTextColor(csl_darkgrey);
    		tv_name.setText(R.string.info_not_set);
    	}
    	else{
			tv_name.setTextColor(csl_black);
    		tv_name.setText(mLocalUserDataService.mCurrentPatient.getName());
    	}
    	
    	int r_gender;
    	TextView tv_gender = (TextView) findViewById(R.id.tv_gender);
		// 0 is male, 1 is female, any other value is shown as not set.
		switch(mLocalUserDataService.mCurrentPatient.getGender()){

		case 0: 		r_gender = R.string.gender_male;tv_gender.setTextColor(csl_black);break;
		case 1:		r_gender = R.string.gender_female;tv_gender.setTextColor(csl_black);break;
		default: 		r_gender = R.string.info_not_set;tv_gender.setTextColor(csl_darkgrey);break;
		}
		tv_gender.setText(r_gender);		

		TextView tv_age = (TextView) findViewById(R.id.tv_age);
    	if(mLocalUserDataService.mCurrentPatient.getBirthday().equals("TBD")){
			tv_age.setTextColor(csl_darkgrey);
    		tv_age.setText(R.string.info_not_set);
    	}
    	else{												
			String str_birth;
			try {
				// The birthday must be in yyyy-MM-dd form; getAge turns it into whole years. A
				// parse failure is only logged, so tv_age keeps whatever text it already had.
				SimpleDateFormat sdf  =   new SimpleDateFormat( "yyyy-MM-dd" );
				str_birth = mLocalUserDataService.mCurrentPatient.getBirthday();
				Date born=sdf.parse(str_birth);
				int r_age = MyTimeUtility.getAge(born);
				tv_age.setTextColor(csl_black);
				tv_age.setText(String.valueOf(r_age));
			} catch (ParseException e) {
				e.printStackTrace();
			} 
    	}
		
		TextView tv_height = (TextView) findViewById(R.id.tv_height);
		int r_height = mLocalUserDataService.mCurrentPatient.getHeight();
    	// -1 means no height; any other value is shown with a cm suffix, e.g. 170 becomes 170cm.
    	if(r_height == -1){
			tv_height.setTextColor(csl_darkgrey);
    		tv_height.setText(R.string.info_not_set);
    	}
    	else{												
			tv_height.setTextColor(csl_black);
			tv_height.setText(String.valueOf(r_height)+"cm");
    	}

		TextView tv_weight = (TextView) findViewById(R.id.tv_weight);
    	int r_weight = mLocalUserDataService.mCurrentPatient.getWeight();
    	// Same rule as height with a kg suffix, e.g. 65 becomes 65kg.
    	if(r_weight == -1){
			tv_weight.setTextColor(csl_darkgrey);
    		tv_weight.setText(R.string.info_not_set);
    	}
    	else{												
			tv_weight.setTextColor(csl_black);
			tv_weight.setText(String.valueOf(r_weight)+"kg");
    	}
    	
    }
 
    /**
     * Draws the contact fields and blood type; these views are held in fields because the click
     * listeners and edit dialogs write to them later.
     */
    public void showPatientDetailInfo(){
    	
		//show addr - Address
		tv_address = (TextView) findViewById(R.id.tv_address);												
    	// The address is kept as a JSON string from which PatientDB pulls province and city names;
    	// a city of TBD means no address, otherwise it shows as province, space, city.
    	if(PatientDB.getCityName(mLocalUserDataService.mCurrentPatient.getAddress()).equals("TBD")){
    		tv_address.setTextColor(csl_darkgrey);
    		tv_address.setText(R.string.info_not_set);
    	}
    	else{
    		tv_address.setTextColor(csl_black);
    		tv_address.setText(PatientDB.getProvName(mLocalUserDataService.mCurrentPatient.getAddress())
    				+" "+PatientDB.getCityName(mLocalUserDataService.mCurrentPatient.getAddress()));
    	}
		
		//show addr - telephone
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);												
    	if(mLocalUserDataService.mCurrentPatient.getTelephone().equals("TBD")){
    		tv_telephone.setTextColor(csl_darkgrey);
    		tv_telephone.setText(R.string.info_not_set);
    	}
    	else{		
    		tv_telephone.setTextColor(csl_black);
    		tv_telephone.setText(mLocalUserDataService.mCurrentPatient.getTelephone());
    	}

		//show addr - mobile
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);												
    	if(mLocalUserDataService.mCurrentPatient.getMobile().equals("TBD")){
    		tv_mobile.setTextColor(csl_darkgrey);
    		tv_mobile.setText(R.string.info_not_set);
    	}
    	else{		
    		tv_mobile.setTextColor(csl_black);
    		tv_mobile.setText(mLocalUserDataService.mCurrentPatient.getMobile());
    	}

		//show addr - email
		tv_email = (TextView) findViewById(R.id.tv_email);												
    	if(mLocalUserDataService.mCurrentPatient.getEmail().equals("TBD")){
    		tv_email.setTextColor(csl_darkgrey);
    		tv_email.setText(R.string.info_not_set);
    	}
    	else{		
    		tv_email.setTextColor(csl_black);
    		tv_email.setText(mLocalUserDataService.mCurrentPatient.getEmail());
    	}
    	
		//show addr - membershiptype
		tv_membershiptype = (TextView) findViewById(R.id.tv_membershiptype);												
    	if(mLocalUserDataService.mCurrentPatient.getMembershiptype().equals("TBD")){
    		tv_membershiptype.setTextColor(csl_darkgrey);
    		tv_membershiptype.setText(R.string.info_not_set);
    	}
    	else{		
    		tv_membershiptype.setTextColor(csl_black);
    		tv_membershiptype.setText(mLocalUserDataService.mCurrentPatient.getMembershiptype());
    	}
    	
		//show addr - Bloodtype
		tv_bloodtype = (TextView) findViewById(R.id.tv_bloodtype);												
    	if(mLocalUserDataService.mCurrentPatient.getBloodtype()==-1){
    		tv_bloodtype.setTextColor(csl_darkgrey);
    		tv_bloodtype.setText(R.string.info_not_set);
    	}
    	else{
    		tv_bloodtype.setTextColor(csl_black);
    		// The stored value indexes str_bloodtype directly, so apart from -1 it must lie
    		// between 0 and the array length minus one.
    		tv_bloodtype.setText(str_bloodtype[mLocalUserDataService.mCurrentPatient.getBloodtype()]);
    	}
    }
    
	@Override
	public void setContents() {
		super.setContents();
		iv_show_profile = (CircleImageView)findViewById(R.id.iv_show_profile);
		ll_show_profile = (LinearLayout)findViewById(R.id.ll_show_profile);
		tl_basic_info = (TableLayout)findViewById(R.id.tl_basic_info);
		sv_1 = (ScrollView)findViewById(R.id.sv_1);
		sv_1.setVerticalScrollBarEnabled(false);

		ll_address = (LinearLayout)findViewById(R.id.ll_address);		
		ll_telephone = (LinearLayout)findViewById(R.id.ll_telephone);
		ll_mobile = (LinearLayout)findViewById(R.id.ll_mobile);
		ll_email = (LinearLayout)findViewById(R.id.ll_email);
		ll_membershiptype = (LinearLayout)findViewById(R.id.ll_membershiptype);
		ll_bloodtype = (LinearLayout)findViewById(R.id.ll_bloodtype);


		ll_show_profile.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tl_basic_info.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_address.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_telephone.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_mobile.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));		
		ll_email.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_membershiptype.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));		
		ll_bloodtype.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
	}    

	@Override
	public void setListeners() {
		super.setListeners();
		ll_show_profile.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}        	
        });
		
		// Basic fields are edited in PersonalInfoActivity; its result returns to onActivityResult
		// under request code 1202.
		tl_basic_info.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {			
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				startActivityForResult(intent, 1202);
			}        	
        });
		
		ll_address.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String str_info_not_set = getString(R.string.info_not_set);
				String str_initial = tv_address.getText().toString();
				if(str_initial.equals(str_info_not_set)){
					String empty = "";
					str_initial = empty;
				}
				showAddressDialog(str_initial);
			}        	
        });
		ll_telephone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// When the field shows the not-set label, the edit box opens empty instead of
				// holding that label as a number.
				String str_info_not_set = getString(R.string.info_not_set);
				String str_initial = tv_telephone.getText().toString();
				if(str_initial.equals(str_info_not_set)){
					String empty = "";
					str_initial = empty;
				}
				showTelephoneDialog(str_initial);
			}        	
        });
		ll_mobile.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String str_info_not_set = getString(R.string.info_not_set);
				String str_initial = tv_mobile.getText().toString();
				if(str_initial.equals(str_info_not_set)){
					String empty = "";
					str_initial = empty;
				}
				showMobileDialog(str_initial);
			}        	
        });
		ll_email.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String str_info_not_set = getString(R.string.info_not_set);
				String str_initial = tv_email.getText().toString();
				if(str_initial.equals(str_info_not_set)){
					String empty = "";
					str_initial = empty;
				}
				showEmailDialog(str_initial);
			}        	
        });
		ll_membershiptype.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Toast.makeText(mContext, "TBD", Toast.LENGTH_LONG).show();
			}        	
        });
		// Blood type is picked from a list instead of typed, see selectBloodType.
		ll_bloodtype.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				selectBloodType(v);
			}        	
        });
	}

	private void showProgressingDialog() {
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		// Back and outside touches do not cancel it, so the user waits until mHandler1 or the
		// worker dismisses it.
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
        		// If the dialog is cancelled anyway, the shared HttpClient's connection manager is
        		// shut down, closing its connections, and the static client is cleared before a
        		// toast reports the cancelled sync.
        		MyHttpUtility.httpClient.getConnectionManager().shutdown();
                MyHttpUtility.httpClient = null;
        		Toast.makeText( 
    				mContext,
    				new StringBuilder()
    				.append(getString(R.string.info_sync))
    				.append(getString(R.string.info_cancel))
    				.toString(), 
    				Toast.LENGTH_LONG
				).show();				
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(R.string.info_inprogress);
	}

	private void startSyncPatientThread(){
		// Interrupts and drops any earlier worker first, so mSyncPatientThread always refers to
		// the latest run, the one mHandler1 clears.
		if(mSyncPatientThread!=null){
			mSyncPatientThread.interrupt();
			mSyncPatientThread = null;
		}
		mSyncPatientThread = new Thread(runnableSyncPatient);
		mSyncPatientThread.start();
	}
	/**
	 * The chosen row's position becomes the stored blood type, so the order of bloodtype_strings
	 * defines the stored codes; picking the third row stores 2.
	 */
	public void selectBloodType(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.info_bloodtype);
        
        builder.setItems(str_bloodtype, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
   				tv_bloodtype.setTextColor(csl_blue);
   				tv_bloodtype.setText(str_bloodtype[which]);
   				mLocalUserDataService.mCurrentPatient.setBloodtype(which);
   				// Writes the whole in-memory patient, not just the blood type, and flags a sync.
   				mPatientDBHelper.updatePatient(mLocalUserDataService.mCurrentPatient);
   				isSyncNeeded = true;
        	}
        });
        builder.show();
	}

	/**
	 * Opens the picker seeded with the stored address; a selection shows as "province city" and is
	 * saved as JSON with the keys provname, cityname and city_num.
	 */
	public void showAddressDialog(String address){
    	SelectAddressDialog mSelectAddressDialog = new SelectAddressDialog(mContext, 
    			mLocalUserDataService.mCurrentPatient.getAddress(),
    			new SelectAddressDialog.SelectAddressDialogListener() {		
    		public void setAddress(String provname, String cityname, long citynum) {
				tv_address.setTextColor(csl_blue);
				tv_address.setText(provname+" "+cityname);
				  JSONObject r_jsonObject = new JSONObject();     
				  try {
					r_jsonObject.put("provname", provname);
					r_jsonObject.put("cityname", cityname);
					r_jsonObject.put("city_num", citynum);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				String r_jsonAddress = r_jsonObject.toString();
				// Database first, then memory, then the flag; the upload rereads the database, so
				// the database write is what reaches the server.
				mPatientDBHelper.updateAddress(
						mLocalUserDataService.mCurrentPatient.getUserid(), 
						r_jsonAddress);
				mLocalUserDataService.mCurrentPatient.setAddress(r_jsonAddress);
				isSyncNeeded = true;
			}
		});
    	
		mSelectAddressDialog.show();
	}
	
	private AlertDialog mTelphoneDialog = null;
	public void showTelephoneDialog(String telephone){
		// A dialog still open from an earlier tap is dismissed so only one is held in
		// mTelphoneDialog.
		if(mTelphoneDialog!=null){
			mTelphoneDialog.dismiss();
			mTelphoneDialog = null;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = getLayoutInflater().inflate(
			R.layout.dialog_personal_telephone, null);
		
		final TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
		final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);

		builder.setTitle(R.string.str_dlg_telephone_title);
		builder.setView(layout);
		tv_1.setText(R.string.str_dlg_telephone_prompt);
		et_1.setText(telephone);
		builder.setPositiveButton(R.string.info_confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str_telephone = et_1.getText().toString();
						// Empty input is ignored: the field keeps its old value and no sync is
						// flagged, so a number cannot be cleared back to unset from here.
						if(!str_telephone.isEmpty()){
							tv_telephone.setTextColor(csl_blue);
							tv_telephone.setText(str_telephone);
							mPatientDBHelper.updateTelephone(
									mLocalUserDataService.mCurrentPatient.getUserid(), 
									str_telephone);
							mLocalUserDataService.mCurrentPatient.setTelephone(str_telephone);
							isSyncNeeded = true;
						}
					}
				});
		// Cancel only closes the dialog; nothing is written.
		builder.setNegativeButton(R.string.info_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		mTelphoneDialog = builder.show();
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		//set the transparency and dim for this dialog
		WindowManager.LayoutParams params = mTelphoneDialog.getWindow().getAttributes();
		// Makes the window 95% opaque with a quarter-strength dim behind it; assigning flags
		// replaces the window's flags with FLAG_DIM_BEHIND alone.
		params.alpha = 0.95f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;//dim means 0:tranmissive and 1:opaque level																	
		mTelphoneDialog.getWindow().setAttributes(params);
	}

	private AlertDialog mMoileDialog = null;
	public void showMobileDialog(String mobile){
		// Same single-dialog rule as the telephone dialog, using mMoileDialog.
		if(mMoileDialog!=null){
			mMoileDialog.dismiss();
			mMoileDialog = null;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = getLayoutInflater().inflate(
			R.layout.dialog_personal_mobile, null);
		
		final TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
		final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);

		builder.setTitle(R.string.str_dlg_mobile_title);
		builder.setView(layout);
		tv_1.setText(R.string.str_dlg_mobile_prompt);
		et_1.setText(mobile);
		builder.setPositiveButton(R.string.info_confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str_mobile = et_1.getText().toString();
						// As with the telephone, an empty entry leaves the stored mobile number
						// and the sync flag untouched.
						if(!str_mobile.isEmpty()){
							tv_mobile.setTextColor(csl_blue);
							tv_mobile.setText(str_mobile);
							mPatientDBHelper.updateMobile(
									mLocalUserDataService.mCurrentPatient.getUserid(), 
									str_mobile);
							mLocalUserDataService.mCurrentPatient.setMobile(str_mobile);
							isSyncNeeded = true;
						}
					}
				});
		builder.setNegativeButton(R.string.info_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		mMoileDialog = builder.show();
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		//set the transparency and dim for this dialog
		WindowManager.LayoutParams params = mMoileDialog.getWindow().getAttributes();
		// Same look as the telephone dialog: slightly translucent, dimming the screen behind it by
		// a quarter.
		params.alpha = 0.95f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;//dim means 0:tranmissive and 1:opaque level																	
		mMoileDialog.getWindow().setAttributes(params);
	}
	
	private AlertDialog mEmailDialog = null;
	public void showEmailDialog(String email){
		// Dismisses an email dialog left open from an earlier tap before building a new one.
		if(mEmailDialog!=null){
			mEmailDialog.dismiss();
			mEmailDialog = null;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = getLayoutInflater().inflate(
			R.layout.dialog_personal_email, null);
		
		final TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
		final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);

		builder.setTitle(R.string.str_dlg_email_title);
		builder.setView(layout);
		tv_1.setText(R.string.str_dlg_email_prompt);
		et_1.setText(email);
		builder.setPositiveButton(R.string.info_confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str_email = et_1.getText().toString();
						// An empty address is ignored; a non-empty one is shown in blue, saved to
						// the database and to memory, and flags a sync.
						if(!str_email.isEmpty()){
							tv_email.setTextColor(csl_blue);
							tv_email.setText(str_email);
							mPatientDBHelper.updateEmail(
									mLocalUserDataService.mCurrentPatient.getUserid(), 
									str_email);
							mLocalUserDataService.mCurrentPatient.setEmail(str_email);
							isSyncNeeded = true;
						}
					}
				});
		builder.setNegativeButton(R.string.info_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		// Cancelling by back press closes the dialog without writing anything, the same as the
		// Cancel button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mEmailDialog = builder.show();
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		//set the transparency and dim for this dialog
		WindowManager.LayoutParams params = mEmailDialog.getWindow().getAttributes();
		// Same transparency and dim as the other edit dialogs.
		params.alpha = 0.95f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;//dim means 0:tranmissive and 1:opaque level																	
		mEmailDialog.getWindow().setAttributes(params);
	}
}

/*
 * Handles account sign-up: the register button validates a username and a matching password pair,
 * then takes one of two paths depending on network availability. With no network the account is
 * written straight into the local users database and a local session is stored. With a network the
 * credentials are posted by an AsyncHttpPostRegistration task, and onPostExecute stores the
 * account and session from the server's JSON reply. Both successful paths persist the session
 * through LocalUserDataService, open WeCareMainActivity and finish this screen. The back key
 * returns to LoginActivity instead.
 */
package com.zalrelix.function.start;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyAsyncHttpPost;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.function.configuration.DisplayDisclaimerActivity;
import com.zalrelix.function.main.WeCareMainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity{
	
	private static String TAG_RegistrationActivity 	= "RegistrationActivity";
	
	/**
	 * Filled from resources on each onCreate and indexed by the server's result code when a
	 * registration is refused.
	 */
	private static String[] mJsonResultStrings		= null; 

	private UsersDBHelper myUsersDBHelper;
	
	/**
	 * Holds the id read back from the database after a local insert; it is only shown in a toast.
	 */
	private int r_userid = -1;

	private Context 				mContext;
	private LocalUserDataService 	mLocalUserDataService;
	
	private EditText		et_newusername;
	private EditText		et_pwd1;
	private EditText		et_pwd2;
	private TextView		tv_newuser;
	private TextView		tv_disclaimer;
	
	private LinearLayout ll_frame;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The title feature has to be requested before setContentView adds content, so these two
		// calls keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_frame);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	 		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			 
		
		mContext = this;
		mLocalUserDataService = new LocalUserDataService(this);
		
		mJsonResultStrings	= getResources().getStringArray(R.array.json_result_strings);
		myUsersDBHelper = new UsersDBHelper(RegistrationActivity.this);
		
		// Views must be looked up before the listeners that dereference them are attached.
		setContents();
		setListeners();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	public void onBackPressed(){
		// Opens the login screen and finishes this one, so registration does not remain on the
		// back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		RegistrationActivity.this.finish();
	}
	
	/**
	 * Binds every view once and paints it from the current theme: all text uses the normal text
	 * colour, the register button gets the round selector and the disclaimer the plain one.
	 */
	public void setContents(){
		ll_frame 			= (LinearLayout)findViewById(R.id.ll_frame);
		et_newusername 		= (EditText)	findViewById(R.id.editText_newuser);
		et_pwd1 			= (EditText)	findViewById(R.id.editText_pwd1);
		et_pwd2 			= (EditText)	findViewById(R.id.editText_pwd2);
		tv_newuser 			= (TextView)	findViewById(R.id.tv_newuser);
		tv_disclaimer 		= (TextView)	findViewById(R.id.tv_disclaimer);
		
		ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
		
		et_newusername.setTextColor	(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		et_pwd1.setTextColor		(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		et_pwd2.setTextColor		(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_newuser.setTextColor		(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_disclaimer.setTextColor	(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		tv_newuser			.setBackground(this.getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_disclaimer		.setBackground(this.getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
	}
	
	public void setListeners(){
		
		tv_newuser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the username is trimmed, so spaces around it do not count toward its length
				// while spaces in passwords do.
				String newusername 	= et_newusername.getText().toString().trim();
				String pwd1			= et_pwd1.getText().toString();
				String pwd2			= et_pwd2.getText().toString();
				
				if (!TextUtils.isEmpty(newusername) && !TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2)){
					// Blocks repeated taps while this input is processed.
					tv_newuser.setEnabled(false);
					
					// The && short-circuits, so a too-short username stops here and only its own
					// toast appears, without a second password message.
					if (checkUsername(newusername) && confirmPassword(pwd1, pwd2)){
						if (MyHttpUtility.hasNetwork(mContext) != true){
							Toast.makeText(mContext, R.string.info_registration_local, Toast.LENGTH_SHORT).show();
							
							// Uniqueness is checked only against the local database, because this
							// branch does not contact the server.
							if (!myUsersDBHelper.doesUsernameExist(newusername)){
								UsersDB newuser = new UsersDB();
								// With no server to assign one, the id comes from
								// LocalUserDataService.
								newuser.setUserid(mLocalUserDataService.generateUserid());
								newuser.setUsername(newusername);
								newuser.setPwd(pwd1);
								newuser.setSalt("0");
								newuser.setRole(0);
								newuser.setOrgid(0);
								newuser.setLoginip("0.0.0.0");
								
								long n_now = System.currentTimeMillis();
								// The creation time is stored in seconds, for example
								// 1,700,000,000,123 ms / 1000 = 1,700,000,000.
								newuser.setCreatetime(n_now/1000);
								newuser.setLasttime(0);
								newuser.setValid(true);

								myUsersDBHelper.insertUser(newuser);
								
								// Called before the new user and session flags below are assigned
								// and written out.
								mLocalUserDataService.cleanup();	
								
								r_userid =
										myUsersDBHelper.getUserID(newusername);
								Toast.makeText(mContext, "r_userid:" + r_userid, Toast.LENGTH_SHORT).show();
								
								mLocalUserDataService.mCurrentUser.setUserDB(newuser);
								// A local session gets a fixed token text and an expiry of 0, and
								// auto-login is off, so SplashActivity will send this user to the
								// login screen next time.
								mLocalUserDataService.accesstoken 	= "local login, empty token";
								mLocalUserDataService.expiretime 	= 0;
								mLocalUserDataService.islocallogin 	= true;
								mLocalUserDataService.isautologin 	= false;
								mLocalUserDataService.isskipsplash 	= false;
								// Persisted only after every session field above has been set.
								mLocalUserDataService.writeLocalLoginInfoToSharedPreferences();
								
								Toast.makeText(mContext, R.string.info_registration_ok, Toast.LENGTH_LONG).show();
								Intent intent = new Intent(mContext, WeCareMainActivity.class);
				            	startActivity(intent);				            			
				            	RegistrationActivity.this.finish();
				            	// Returning skips re-enabling the button, since this screen is
				            	// finishing.
				            	return;
							}							
							else {
								Toast.makeText(mContext, R.string.error_username_already_exists, Toast.LENGTH_SHORT).show();
							}
							
						}
						else {
							// Credentials travel as form fields under the register action and are
							// handed to the task through setData.
							HashMap<String, String> map = new HashMap<>();
							map.put("action", 	"register");
							map.put("username", newusername);
							map.put("password",	pwd1);
							
							myAsyncHttpPostRegistration = new AsyncHttpPostRegistration(mContext);
							myAsyncHttpPostRegistration.setData(map);
							// The reply is handled later by onPostExecute on the UI thread.
							myAsyncHttpPostRegistration.execute(WeCareConstants.URL_AUTH);
						}											
					}
					
					tv_newuser.setEnabled(true);
				}
				else {
					Toast.makeText(mContext, R.string.error_login_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_disclaimer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DisplayDisclaimerActivity.class);
            	startActivity(intent);
			}
			
		});	
	}
	
	/**
	 * Rejects names shorter than 6 characters with a toast; for example "alice" (5) fails while
	 * "alice1" passes.
	 */
	public boolean checkUsername(String username){
		boolean r_result = false;
		if (username.length() < 6){
			Toast.makeText(this, R.string.error_username_length, Toast.LENGTH_SHORT).show();
		}
		else {
			r_result = true;
		}
		return r_result;
	}	
	
	/**
	 * Equality is tested before length, so two different short passwords report a mismatch rather
	 * than a length error. The minimum length is also 6.
	 */
	public boolean confirmPassword(String pwd1, String pwd2){
		boolean r_result = false;
		
		if (pwd1.equals(pwd2)){
			if (pwd1.length() < 6){
				Toast.makeText(this, R.string.error_pwd_length, Toast.LENGTH_SHORT).show();
			}
			else {
				r_result = true;
			}
		}
		else {
			Toast.makeText(this, R.string.error_pwd_mismatch, Toast.LENGTH_SHORT).show();
		}
		
		return r_result;
	}
	

	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the running task.
	 */
	private AsyncHttpPostRegistration myAsyncHttpPostRegistration;
	class AsyncHttpPostRegistration extends MyAsyncHttpPost {

		@Override
		public void setData(HashMap<String, String> data){
			this.mData = data;
		}

		private MyProgressingDialog mProgressDialog;
		
		/**
		 * The progress dialog is shown as soon as the task is constructed, before execute is
		 * called. Cancelling the dialog cancels the task and re-enables the register button.
		 */
		public AsyncHttpPostRegistration(Context context) {
			mProgressDialog = new MyProgressingDialog(context);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {	            	
					AsyncHttpPostRegistration.this.cancel(true);
					if (myAsyncHttpPostRegistration != null && myAsyncHttpPostRegistration.getStatus() != AsyncTask.Status.FINISHED){
		            	myAsyncHttpPostRegistration.cancel(true);
		            }
					
					tv_newuser.setEnabled(true);
				}
			});
            mProgressDialog.show();
            mProgressDialog.showMessage(R.string.info_pls_wait);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * A result that begins with "error:" is shown as it is. Any other result is parsed as JSON
		 * with a code, a msg and an optional data object.
		 */
		@Override
		protected void onPostExecute(String result){

			try {
				if (result.startsWith("error:")){
					Log.i(TAG_RegistrationActivity, "http-post: result -> " + result);
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					tv_newuser.setEnabled(true);
					return;
				}
				
				JSONObject jsonHttpResponse = new JSONObject(result);
				
				int r_code	= jsonHttpResponse.getInt("code");
				String r_msg= jsonHttpResponse.getString("msg");
				
				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: code -> " + r_code);
				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: msg -> " + r_msg);
				
				int r_userid 			= -1;
				String r_username		= "";
				int r_type				= -1;
				int r_orgid				= -1;
				String r_accesstoken 	= "";			
				long r_expiretime 		= 0;
				
				// When data is absent the defaults above remain. The value is read as a string and
				// then parsed again as its own object.
				if (!jsonHttpResponse.isNull("data")){
					String r_data = jsonHttpResponse.getString("data");
					JSONObject jsonData = new JSONObject(r_data);
					
					r_userid 		= jsonData.getInt("userid");
					r_username		= jsonData.getString("username");
					r_type			= jsonData.getInt("type");
					r_orgid			= jsonData.getInt("orgid");
					r_accesstoken 	= jsonData.getString("accesstoken");			
					r_expiretime 	= jsonData.getLong("expiretime");
					
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: userid -> " + r_userid);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: username -> " + r_username);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: accesstoken -> [hidden]");
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: expiretime -> " + r_expiretime);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: type -> " + r_type);
		            Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: orgid -> " + r_orgid);
				}
				
				// Code 0 means the account was created. The stored record combines the server's
				// id, name, type and org with the password typed into the first field, and the
				// session is marked as non-local with the server token and expiry.
				switch (r_code){
				case 0:
					
					UsersDB newuser = new UsersDB();
					newuser.setUserid(r_userid);
					newuser.setUsername(r_username);
					newuser.setPwd(et_pwd1.getText().toString());
					newuser.setRole(r_type);
					newuser.setOrgid(r_orgid);
					long n_now = System.currentTimeMillis();
					newuser.setCreatetime(n_now/1000);
					newuser.setLasttime(0);
					myUsersDBHelper.insertUser(newuser);
					
					
					mLocalUserDataService.mCurrentUser.setUserDB(newuser);
								
					mLocalUserDataService.accesstoken 	= r_accesstoken;					
					mLocalUserDataService.expiretime 	= r_expiretime;
					mLocalUserDataService.islocallogin 	= false;
					mLocalUserDataService.isautologin 	= false;
					mLocalUserDataService.isskipsplash 	= false;
					mLocalUserDataService.writeLocalLoginInfoToSharedPreferences();
                	
					Toast.makeText(mContext, R.string.info_registration_ok, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext, WeCareMainActivity.class);
	            	startActivity(intent);				            			
	            	RegistrationActivity.this.finish();
	            	
					break;
				
				default:
					// The code selects the message from json_result_strings; for example code 2
					// shows "2:" followed by the third entry.
					Toast.makeText(mContext, r_code + ":" + mJsonResultStrings[r_code], Toast.LENGTH_LONG).show();
					break;
				}
				
			} catch (JSONException e) {
				// A malformed reply is reported in a toast and then falls through to dismiss the
				// dialog below.
				e.printStackTrace();
				Toast.makeText(mContext, "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			// Reached after success, after a refused code and after a JSON error. Only the
			// "error:" path returns early.
			mProgressDialog.dismiss();
			tv_newuser.setEnabled(true);
		}
	}
}

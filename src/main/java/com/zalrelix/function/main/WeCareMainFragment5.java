/*
 * Shows the signed-in user's profile picture and name above a list of rows that open picture
 * selection, personal info, details, daily records, member management, reminders, configuration, a
 * change-password dialog or logout. View fields are looked up and themed in setContents and wired
 * in setListeners; onStart recolors the name and restores the scroll offset that onPause saved. A
 * picked picture comes back through onActivityResult, which stores its URI in the users table, the
 * current user object and the circle view. A password change runs from the dialog, through a
 * worker thread that posts to the server, to a handler that saves the new password on success. The
 * dialog writes the chosen passwords into fields before the worker starts, and the worker and
 * handler both read them.
 */
package com.zalrelix.function.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.widgets.CircleImageView;
import com.zalrelix.function.configuration.ConfigurationActivity;
import com.zalrelix.function.members.MemberMainActivity;
import com.zalrelix.function.mycenter.PersonalDetailActivity;
import com.zalrelix.function.mycenter.PersonalInfoActivity;
import com.zalrelix.function.records.DisplayRecordsActivity;
import com.zalrelix.function.reminder.ReminderMainActivity;
import com.zalrelix.function.start.LoginActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below stays null until setContents runs, so onStart and refreshDisplay depend
 * on it having run first.
 */
public class WeCareMainFragment5 extends WeCareMainBaseFragment {
	
	/**
	 * Log tag that each lifecycle method writes with.
	 */
	private static String TAG_PersonalCenterFragment = "WeCareMainFragment5";
	
	private Fragment thisFragment;
	
	private LinearLayout ll_config_profile;	//Configure profile image
	private LinearLayout ll_basic;			//Basic information
	private LinearLayout ll_detail;			//Personal detailed information
	private LinearLayout ll_dailyrecords;
	private LinearLayout ll_member_mgmt;		//Member Management
	private LinearLayout ll_reminders;			//Reminders
	private LinearLayout ll_configuration;	//Configuration
	private LinearLayout ll_chg_pwd;		//Change password
	private LinearLayout ll_logout;			//Logout
	
	private ScrollView sv_1;
	
	private CircleImageView iv_config_profile;
	private TextView tv_username; //my nickname
	private TextView tv_logout;	//Log out
	

	//Variables for dialog 'Change password'
	private String str_oldpwd;
	/**
	 * The old and new passwords chosen in the dialog. They are written on the UI thread just
	 * before the worker starts, then read by the worker for the request and by the handler when
	 * saving.
	 */
	private String str_newpwd;
	/**
	 * The worker running runnableChangePassword. Only one is tracked: a previous one is
	 * interrupted and dropped before a new one starts.
	 */
	private Thread mThreadChangePwd;
	
	/**
	 * Progress dialog shown while the request runs; it is null whenever nothing is showing.
	 */
	private MyProgressingDialog mMyProgressingDialog;
	
	/**
	 * Values of Message.what that the worker sends and the handler switches on.
	 */
	private static final int MSG_CHG_PWD_FAILURE = 0;
	private static final int MSG_CHG_PWD_SUCCESS = 1;
	
	
	//Variables for persisting scroll position when switching to other activity
	private int mScrollX = 0;
	/**
	 * Offsets saved in onPause and reapplied in onStart. They start at 0, so the first display is
	 * scrolled to the top.
	 */
	private int mScrollY = 0;
	
	/**
	 * A factory method to get an instance with given title.
	 * */
	public static final WeCareMainFragment5 newInstance(String title){
		// The bundle capacity of 2 is only a sizing hint; a single entry, the title under the base
		// class key EXTRA_TITLE, is stored.
		WeCareMainFragment5 f = new WeCareMainFragment5();
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, and the view is not attached here; the returned view is added
		// by the fragment manager.
		View view = inflater.inflate(R.layout.wecare_5_frame, null);	
		Log.d(TAG_PersonalCenterFragment, "--onCreateView");
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		Log.d(TAG_PersonalCenterFragment, "--onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// Clearing the worker reference each time the activity is created means startThreadChgPwd
		// has no earlier thread to interrupt.
		thisFragment = this;
		
		//Initialize thread for change password 
		mThreadChangePwd = null;
	}

	@Override
	public void onStart() {
		
		Log.d(TAG_PersonalCenterFragment, "--onStart");
		super.onStart();
		
		
		// Uses tv_username, so setContents must already have assigned it.
		refreshDisplay();
		
		// Posted rather than called directly, so the scroll runs after the ScrollView is laid out.
		// Before layout the content has no height and ScrollView clamps the offset to 0.
		sv_1.post(new Runnable() {
			
			@Override
			public void run() {
				sv_1.scrollTo(mScrollX, mScrollY);	//Restore scroll position when switching back from other activity (such as personal information)
			}
		});
	}

	@Override
	public void onResume() {
		
		Log.d(TAG_PersonalCenterFragment, "--onResume");
		
		super.onResume();
	}

	@Override
	public void onPause() {
		
		Log.d(TAG_PersonalCenterFragment, "--onPause");
		
		super.onPause();
		
		//Record the scroll position of rootview
		mScrollX = sv_1.getScrollX();
		mScrollY = sv_1.getScrollY();
	}

	@Override
	public void setContents() {
		
		Log.d(TAG_PersonalCenterFragment, "--setContents");
		
		super.setContents();
		
		// getView() is non-null only after onCreateView has returned, so this method must run
		// after it.
		sv_1 	= (ScrollView)getView().findViewById(R.id.sv_1);
		
		
		ll_config_profile		= (LinearLayout)getView().findViewById(R.id.ll_config_profile);
		
		iv_config_profile		= (CircleImageView)getView().findViewById(R.id.iv_config_profile);
		tv_username		= (TextView)getView().findViewById(R.id.tv_username);
		
		// Needs mLocalUserDataService.mCurrentUser to be set; the stored URI string is handed to
		// the circle view as is.
		iv_config_profile.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
		tv_username.setText(mLocalUserDataService.mCurrentUser.getUsername());
		
		ll_basic	= (LinearLayout)getView().findViewById(R.id.ll_basic);
		ll_detail	= (LinearLayout)getView().findViewById(R.id.ll_detail);
		ll_dailyrecords = (LinearLayout)getView().findViewById(R.id.ll_dailyrecords);
		ll_member_mgmt	= (LinearLayout)getView().findViewById(R.id.ll_member_mgmt);
		ll_reminders = (LinearLayout)getView().findViewById(R.id.ll_reminders);
		ll_configuration = (LinearLayout)getView().findViewById(R.id.ll_configuration);
		ll_chg_pwd	= (LinearLayout)getView().findViewById(R.id.ll_chg_pwd);
		ll_logout = (LinearLayout)getView().findViewById(R.id.ll_logout);
		
		tv_logout	= (TextView)getView().findViewById(R.id.tv_logout);
		
		
		// Backgrounds come from the current theme: the profile header uses mSelector, the data
		// rows mDataAreaSelector, and the logout row the rounded mSelectorRound.
		ll_config_profile.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_basic.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_detail.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_dailyrecords.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_member_mgmt.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_reminders.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_configuration.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_chg_pwd.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_logout.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		
		tv_logout.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_logout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
	}

	@Override
	public void setListeners() {
		
		Log.d(TAG_PersonalCenterFragment, "--setListeners");
		
		super.setListeners();
		
		ll_config_profile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1201);
				
			}
		});
		
		ll_basic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				// Request codes 1202, 1203 and 1601 have no case in onActivityResult, so their
				// results fall to the default branch and change nothing.
				startActivityForResult(intent, 1202);
			}
			
		});
		
		ll_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
				startActivityForResult(intent, 1203);
				
			}
		});
		
		ll_dailyrecords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, DisplayRecordsActivity.class);
				
				// Calendar.MONTH is zero-based, hence the +1: for March get() returns 2 and mm
				// becomes 3. Record type 0 and today's date go to the records screen.
				Calendar c = Calendar.getInstance();
	            int yyyy = c.get(Calendar.YEAR);
	            int mm = c.get(Calendar.MONTH) + 1;
	            int dd = c.get(Calendar.DAY_OF_MONTH);
				
				Bundle bundle = new Bundle();
				bundle.putInt("record_type", 0);
				bundle.putInt("yyyy", yyyy);
				bundle.putInt("mm", mm);
				bundle.putInt("dd", dd);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		ll_chg_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangePwdDialog();
				
			}
		});
		
		ll_configuration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, ConfigurationActivity.class);
				startActivityForResult(intent, 1601);
				
			}
		});
		
		ll_member_mgmt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), MemberMainActivity.class);
				startActivityForResult(intent, 1203);
				
			}
		});
		
		ll_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Local user data is cleared before the login screen opens. The host activity is
				// then finished so Back does not return to this screen.
				mLocalUserDataService.cleanup();
				
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			
		});
		
		ll_reminders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), ReminderMainActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG_PersonalCenterFragment, "--onActivityResult, requestCode=" + requestCode + ",resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 1201 changes state. On RESULT_OK with a non-null URI, its string form is
		// written to the users table, then to the in-memory user, then to the circle view.
		switch(requestCode){
			case 1201:
				switch(resultCode){
					case Activity.RESULT_OK:
						
						Uri uri = data.getData();
						if (uri != null){
						    
						    String uri_profile = uri.toString();
						    
						    //update circle view profile
						    mLocalUserDataService.mUsersDBHelper.updateUriProfile(mLocalUserDataService.mCurrentUser.getUsername(),
						    		uri_profile);
						    mLocalUserDataService.mCurrentUser.setUri_profile(uri_profile);
						    iv_config_profile.displayProfile(uri_profile);
						    
						}
						
						break;
					default:
						break;
				}
				break;
			
			case 1204:
				Toast.makeText(getActivity(), "CHANGE_PASSWORD_REQUEST_CODE", Toast.LENGTH_LONG).show();
				break;
				
			case 1301:	
				switch(resultCode){
				
				case Activity.RESULT_OK:
					break;
				default:
					break;
					
				}
				break;
					
			default:
				break;
		}
	}
	
	
	/****************************Methods for Dialog "Change password"***********************************/
	
	private Runnable runnableChangePassword = new Runnable(){

		@Override
		public void run() {
			
			
			/**
			 * Send request to server to change password
			 * */
			HashMap<String,String> httpParams 	= new HashMap<String,String>();
    		// Parameters for the changepassword action: the user id as a decimal string, the
    		// access token and username from the current session, and both passwords from the
    		// fields.
    		httpParams.put("action", "changepassword");
    		httpParams.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
    		httpParams.put("accesstoken", mLocalUserDataService.accesstoken);
    		httpParams.put("username", mLocalUserDataService.mCurrentUser.getUsername());
    		httpParams.put("oldpassword", str_oldpwd);
    		httpParams.put("newpassword", str_newpwd);
    		// Blocking POST, which is why this runs on the worker thread and not the UI thread.
    		String str_result = MyHttpUtility.post(WeCareConstants.URL_USER, httpParams);
    		
    		// A reply starting with "error:" counts as a failure without any JSON parsing.
    		if(str_result.startsWith("error:")){
    			// Only success or failure is reported, without the specific reason
    			dismissProgressingDialog();
    			mHandlerChangePassword.sendEmptyMessage(MSG_CHG_PWD_FAILURE);
    			
    		} else {
    			
    			// Response code 0 means success, anything else is a failure
    			try {
					// Example: {"code":0} sends MSG_CHG_PWD_SUCCESS and {"code":7} sends
					// MSG_CHG_PWD_FAILURE. A body that is not JSON, or has no integer "code",
					// throws JSONException and also ends in failure.
					JSONObject o = new JSONObject(str_result);
					int r_code = o.getInt("code");
					
					switch(r_code){
						case 0:
							mHandlerChangePassword.sendEmptyMessage(MSG_CHG_PWD_SUCCESS);
							break;
						case 7:
							mHandlerChangePassword.sendEmptyMessage(MSG_CHG_PWD_FAILURE);
							break;
						default:
							mHandlerChangePassword.sendEmptyMessage(MSG_CHG_PWD_FAILURE);
							break;
					}
				} catch (JSONException e) {
					mHandlerChangePassword.sendEmptyMessage(MSG_CHG_PWD_FAILURE);
					e.printStackTrace();
				}
    		}		
		}
		
	};
	
	/**
	 * The Handler is created in a field initializer, so it is bound to the looper of the thread
	 * that builds the fragment. Its messages run there, which lets it touch views and show toasts.
	 * It dismisses the progress dialog first for every message.
	 */
	private Handler mHandlerChangePassword = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			dismissProgressingDialog();
			
			switch(msg.what){
			
				case MSG_CHG_PWD_SUCCESS:
					
					// The worker has already sent its result, so the reference is dropped to leave
					// no stale thread for the next request.
					if(mThreadChangePwd != null){
						mThreadChangePwd.interrupt();
						mThreadChangePwd = null;
					}
					
					// The new password is saved to the users table, then to the in-memory user,
					// then to the "pwd" key of LocalLoginInfo preferences, so all three stay in
					// step. commit() writes synchronously.
					mLocalUserDataService.mUsersDBHelper.updateUserPassword(mLocalUserDataService.mCurrentUser.getUsername(),
		    				str_newpwd);
		    		mLocalUserDataService.mCurrentUser.setPwd(str_newpwd);
		    		//Update SharedPreferences
		    		SharedPreferences sp = mContext.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = sp.edit();
		    		editor.putString("pwd", mLocalUserDataService.mCurrentUser.getPwd());
		    		editor.commit();
		    					
					Toast.makeText(mContext, R.string.info_pwd_chg_ok, Toast.LENGTH_LONG).show();
					break;
					
				case MSG_CHG_PWD_FAILURE:
					// The failure text is the change-password title followed by the generic
					// failure string; the server's reason is never shown.
					Toast.makeText(mContext, mContext.getString(R.string.personal_center_chgpwd) + mContext.getString(R.string.info_failure), Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;
			}
			
		}
		
	};
	
	/**
	 * The dialog is shown before the thread starts, so it already exists when the handler's
	 * message arrives to dismiss it.
	 */
	private void startThreadChgPwd(){
		
		showProgressingDialog();
		
		if(mThreadChangePwd != null){
			mThreadChangePwd.interrupt();
			mThreadChangePwd = null;
		}
		mThreadChangePwd = new Thread(runnableChangePassword);
		mThreadChangePwd.start();
	}
	
	
	
	private void showProgressingDialog(){
		// A new dialog is built on every call. setCancelable(false) stops Back from cancelling it.
		// Its cancel listener, which shuts down and clears the shared MyHttpUtility.httpClient,
		// runs only if the dialog is cancelled in code.
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				MyHttpUtility.httpClient.getConnectionManager().shutdown();
				MyHttpUtility.httpClient = null;
				
				Toast.makeText(mContext, getString(R.string.info_sync) + getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
				
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(R.string.info_inprogress);
	}
	
	/**
	 * Tolerates a null dialog and always leaves the field null, so calling it twice for one
	 * request is harmless.
	 */
	private void dismissProgressingDialog(){
		if(mMyProgressingDialog != null)
			mMyProgressingDialog.dismiss();
		mMyProgressingDialog = null;
	}
	
	
	/**
	 * Dialog to change password
	 * */
	public void showChangePwdDialog(){
		
		// Built on mContext, with the layout inflated by mMainActivity's inflater. The three
		// fields are final so the button listener can read them.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.dialog_change_pwd, null);
		final EditText et_oldpwd = (EditText)layout.findViewById(R.id.et_oldpwd);
		final EditText et_pwd1 = (EditText)layout.findViewById(R.id.et_pwd1);
		final EditText et_pwd2 = (EditText)layout.findViewById(R.id.et_pwd2);
		
		builder.setTitle(R.string.personal_center_chgpwd);
		builder.setView(layout);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				String tmp_str_oldpwd = et_oldpwd.getText().toString();
				String tmp_str_pwd1 = et_pwd1.getText().toString();
				String tmp_str_pwd2 = et_pwd2.getText().toString();
				
				// Checked in order: the old password first, then the new pair. Either failure
				// shows a toast, and the AlertDialog still closes on its positive button, so the
				// user must reopen it.
				if(!mLocalUserDataService.confirmOldPassword(tmp_str_oldpwd)){
					
					Toast.makeText(mContext, R.string.error_pwd_wrong, Toast.LENGTH_SHORT).show();
					
				} else if(!mLocalUserDataService.confirmNewPassword(tmp_str_pwd1, tmp_str_pwd2)){ 
					Toast.makeText(mContext, R.string.error_pwd_mismatch, Toast.LENGTH_SHORT).show();
					
				} else {
					
					// The fields are set only after both checks pass, and before the worker that
					// reads them is started.
					str_oldpwd = tmp_str_oldpwd;
					str_newpwd = tmp_str_pwd1;
					startThreadChgPwd();
					
				}	
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		
		AlertDialog ad = builder.show();
		// Tapping outside cancels the dialog; its cancel listener does nothing, so no request is
		// sent.
		ad.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Reapplies the theme's normal text color to the username; onStart calls it each time the
	 * fragment starts.
	 */
	public void refreshDisplay(){
		
		tv_username.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
	}

}

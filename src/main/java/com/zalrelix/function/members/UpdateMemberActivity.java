/*
 * Lets the signed-in user add or edit a related member account: username, nickname and
 * relationship are prefilled from the launching intent, and on submit the inputs are checked and a
 * worker thread posts the member's credentials and chosen relationship to the relationship URL.
 * The worker thread only turns the reply into a Message code. The Handler built in onCreate then
 * dismisses the progress dialog and shows a toast. On success it parses the saved reply again,
 * writes the member to the local database and returns RESULT_OK with the member's details to the
 * caller. The thread and the handler share the r_member_* fields and str_response.
 */
package com.zalrelix.function.members;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemberActivity extends WeCareBaseActivity {
	
	private static String TAG_UPDATEMEMBERACTIVITY = "UpdateMemberActivity";
	
	private TextView tv_submit;
	private EditText et_username;
	private EditText et_pwd;
	private EditText et_nickname;
	private TextView tv_relationship;
	private LinearLayout ll_relationship;
	
	/**
	 * Built only in the success branch of the handler and handed to updateMember.
	 */
	private MembersDB mMember;
	
	/**
	 * Filled from the edit fields by validaterInputs on each submit and read by the worker thread;
	 * on success username and nickname are replaced, then sent back in onConfirm.
	 */
	private String r_member_username;
	private String r_member_pwd;
	private String r_member_nickname;
	/**
	 * Stays -1 when a success reply carries no data object, so the stored record and the returned
	 * intent then hold -1.
	 */
	private int r_member_userid = -1;  //服务端返回的数据 

	/**
	 * Index into str_relationships; set from the intent, changed by the picker, and posted both as
	 * its label and as its number.
	 */
	private int i_relationship;
	private boolean b_fields_loaded = false;
	private Handler mHandler;
	private Thread mThread;
	/**
	 * Written by the worker thread and parsed again by the handler on success, because the Message
	 * carries only a code.
	 */
	private String str_response;
	/**
	 * Static, so it is shared by all instances; the handler indexes it with the server's error
	 * code.
	 */
	private static String[] mJsonResultStrings;
	private String[] str_relationships;
	
	private MyProgressingDialog mProgressingDialog;
    /**
     * Negative codes mark local failures (transport or unparsable reply), 0 and 1 the server's
     * verdict.
     */
    private static final int MSG_ERROR_NETWORK = -1;
    private static final int MSG_ERROR_RESPONSE = -2;
    private static final int MSG_UPDATE_MEMBER_ERROR = 0;
    private static final int MSG_UPDATE_MEMBER_SUCCESS = 1;
    
    private MembersDBHelper mMembersDBHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.update_member);
		mJsonResultStrings = getResources().getStringArray(R.array.json_result_strings);
		mMembersDBHelper = new MembersDBHelper(this);
		str_relationships = getResources().getStringArray(R.array.relationship_strings);
		
		// Default until onStart reads the relationship extra.
		i_relationship = 0;
		// The no-argument Handler binds to the looper of the calling thread, here the main thread,
		// so handleMessage can touch views and show toasts.
		setHandle();
        str_response = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG_UPDATEMEMBERACTIVITY, "-----onStart");
        
        Intent data = getIntent();
        String _op = data.getStringExtra("operation");
        // Only the exact value "member_edit" gives the update title; a missing or different extra
        // gives the add title.
        if (_op != null && _op.equals("member_edit"))
        	setTitle(R.string.str_dlg_title_update_member, true, false);
        else
        	setTitle(R.string.str_dlg_title_add_member, true, false);
        final String str_member_nickname = data.getStringExtra("member_nickname");
        final String str_member_username = data.getStringExtra("member_username");
        // The views are assigned in setContents, which must have run before this. Username,
        // nickname and relationship are filled from the intent only on the first start, so
        // anything typed or chosen since is kept on return to the screen.
        if (b_fields_loaded)
        	return;
        b_fields_loaded = true;
        et_username.setText(str_member_username);
        et_nickname.setText(str_member_nickname);
        i_relationship = data.getIntExtra("relationship", 0);
        // The extra is used directly as an array index, so it must lie within the range of
        // relationship_strings.
        tv_relationship.setText(str_relationships[i_relationship]);
    }
	
	@Override
	public void onBackPressed() {
        Intent intent = getIntent();
        // Hands back the launching intent unchanged with RESULT_CANCELED, so the caller can tell
        // nothing was saved.
        setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();
		
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        ll_relationship = (LinearLayout) findViewById(R.id.ll_relationship);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
		// Backgrounds and text colour come from the current theme held by mLocalUserDataService.
		ll_relationship.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_submit.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_submit.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

	}

	@Override
	public void setListeners() {
		super.setListeners();
		
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog and thread start only when every check passes; otherwise a toast is
				// shown and the screen stays as it is.
				if(validaterInputs(v)) {
					initProgressingDialog();
			        startThread();
				}
			}
		});
		     
        ll_relationship.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectRelationship();
			}
		});
	}
	
	/**
	 * Checks run in order and only the first failure's toast is shown, e.g. an empty nickname with
	 * an empty password reports only the username/nickname message. Adding one's own username is
	 * refused.
	 */
	public boolean validaterInputs(View view) {
		boolean b = false;

		r_member_username = et_username.getText().toString();
		r_member_pwd = et_pwd.getText().toString();
		r_member_nickname = et_nickname.getText().toString();
		
		if (r_member_nickname.isEmpty() || r_member_username.isEmpty()) {
			Toast.makeText(mContext, R.string.error_username_nickname_empty, Toast.LENGTH_SHORT).show();
		} else if(r_member_pwd.isEmpty()) {
			Toast.makeText(mContext, R.string.error_login_empty, Toast.LENGTH_SHORT).show();
		} else if(r_member_username.equals(mLocalUserDataService.mCurrentUser.getUsername())) {
			Toast.makeText(mContext, R.string.error_cannot_add_self, Toast.LENGTH_SHORT).show();
		} else 			
			b = true;

		return b;
	}
	
    private void initProgressingDialog() {
    	mProgressingDialog = new MyProgressingDialog(mContext);
    	// With cancelable false, the back key does not close the dialog; it goes away when the
    	// handler dismisses it.
    	mProgressingDialog.setCancelable(false);
    	mProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Shuts down the shared HTTP client and clears the static reference, so a pending
				// post on it is cut off.
				MyHttpUtility.httpClient.getConnectionManager().shutdown();
				MyHttpUtility.httpClient = null;
				Toast.makeText(mContext, getString(R.string.info_sync) + getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
			}
		});
    	mProgressingDialog.show();
    	mProgressingDialog.showMessage(R.string.info_inprogress);

    }
    
    private void startThread() {
        // Interrupts any earlier worker and replaces it, so mThread always refers to the latest
        // request.
        if (mThread != null) {
        	mThread.interrupt();
            mThread = null;
        }
                
        mThread = new Thread(runnable);
        mThread.start();
    }

	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// The same action is sent whether the screen was opened to add or to edit.
			params.put("action", "addrelationship");
			params.put("userid", String.valueOf(mLocalUserDataService.mCurrentUser.getUserid()));
			params.put("accesstoken", mLocalUserDataService.accesstoken);
			
			// Member fields travel as one JSON string in the memberdata parameter: relnames holds
			// the label, relname the index as text. If a put fails, the trace is printed and the
			// object is sent as built so far.
			JSONObject r_jsonObject = new JSONObject();
			try {
				r_jsonObject.put("username", r_member_username);
				r_jsonObject.put("password", r_member_pwd);
				r_jsonObject.put("relnames", str_relationships[i_relationship]);
				r_jsonObject.put("relname", String.valueOf(i_relationship));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.put("memberdata", r_jsonObject.toString());
			
			Log.i(TAG_UPDATEMEMBERACTIVITY, "http-post: " + WeCareConstants.URL_RELATIONSHIP);
			str_response = MyHttpUtility.post(WeCareConstants.URL_RELATIONSHIP, params);
			Log.d(TAG_UPDATEMEMBERACTIVITY, str_response);
			
			Message r_msg = new Message();
			// MyHttpUtility.post signals a transport failure with a reply that starts with
			// "error:", which becomes MSG_ERROR_NETWORK without parsing.
			if (str_response.startsWith("error:")) {

				r_msg.what = MSG_ERROR_NETWORK;
				mHandler.sendMessage(r_msg);
				
			} else {
				try {
					JSONObject jsonHttpReponse = new JSONObject(str_response);
					int my_code = jsonHttpReponse.getInt("code");
					//提取服务端返回的数据
					switch (my_code) {
					case 0:

						r_msg.what = MSG_UPDATE_MEMBER_SUCCESS;
						mHandler.sendMessage(r_msg);
						break;
					case 10:
						r_msg.what = MSG_UPDATE_MEMBER_ERROR;
						r_msg.arg1 = my_code;
						mHandler.sendMessage(r_msg);
						break;
					default:
						r_msg.what = MSG_UPDATE_MEMBER_ERROR;
						r_msg.arg1 = my_code;
						mHandler.sendMessage(r_msg);
						break;
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or has no integer code.
					r_msg.what = MSG_ERROR_RESPONSE;
					r_msg.arg1 = MSG_UPDATE_MEMBER_ERROR;
					mHandler.sendMessage(r_msg);
					e.printStackTrace();
				}

			}
		}
	};
	public void setHandle() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the progress dialog closes whatever the outcome.
				if(mProgressingDialog != null)
					mProgressingDialog.dismiss();

				switch (msg.what) {
				case MSG_ERROR_NETWORK:
					Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_LONG).show();
					break;
				case MSG_ERROR_RESPONSE:
					Toast.makeText(mContext, R.string.error_response, Toast.LENGTH_LONG).show();
					break;
				case MSG_UPDATE_MEMBER_ERROR:
					// arg1 is the server's code and serves directly as the index of the message
					// text.
					Toast.makeText(mContext, mJsonResultStrings[msg.arg1], Toast.LENGTH_LONG).show();
					break;
				case MSG_UPDATE_MEMBER_SUCCESS:
					try {
						JSONObject jsonHttpResponse = new JSONObject(str_response);    
						String r_code = jsonHttpResponse.getInt("code")+"";  
				        String r_msg = jsonHttpResponse.getString("msg");
				        Log.i(TAG_UPDATEMEMBERACTIVITY, "str_response: " + str_response);
				        Log.i(TAG_UPDATEMEMBERACTIVITY, "http-post: code -> " + r_code);
				        Log.i(TAG_UPDATEMEMBERACTIVITY, "http-post: msg -> " + r_msg);
                        int r_type =0;
				        // The data object is optional. Without it, the member id stays -1, the
				        // username and nickname remain as validated, and the type stays 0.
				        if(!jsonHttpResponse.isNull("data")) {   //Json中存在data
				       	 	String r_data = jsonHttpResponse.getString("data");
				    		JSONObject jsonData= new JSONObject(r_data);  
				    		r_member_userid = jsonData.getInt("member_userid");
				    		r_member_username = jsonData.getString("member_username");
                            // The nickname comes from the field, not from the server.
                            r_member_nickname =et_nickname.getText().toString();   //使用输入的昵称
				    		String r_name = jsonData.getString("name");
                            r_type = jsonData.getInt("type");

				    		Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: member_userid -> " + r_member_userid);
				         	Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: member_username -> " + r_member_username);
				         	Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: r_member_nickname -> " + r_member_nickname);
				         	Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: name -> " + r_name);
                            Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: type -> " + r_type);

				         	}


							// The record pairs the current user with the member and stores the
							// server's type as the relationship.
							mMember = new MembersDB();
							mMember.setMy_userid(mLocalUserDataService.mCurrentUser.getUserid());
							mMember.setMy_username(mLocalUserDataService.mCurrentUser.getUsername());
							mMember.setMember_userid(r_member_userid);
							mMember.setMember_username(r_member_username);
							mMember.setMember_nickname(r_member_nickname);
                            mMember.setRelationship(r_type);
							mMembersDBHelper.updateMember(mMember);

							Toast.makeText(mContext, R.string.info_member_add_ok, Toast.LENGTH_LONG).show();
					        
							// Returns the result and closes the screen after the success toast.
							onConfirm();
				        } catch (JSONException e) {
				        	// A reply that was accepted by the worker but fails here is shown raw
				        	// after the error text.
				        	Toast.makeText(mContext, getString(R.string.error_response) + ", " + str_response, Toast.LENGTH_LONG).show();                 
				        	e.printStackTrace();                
				        }                      
					
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sends back i_relationship, the user's pick, while the database record holds the server's
	 * type.
	 */
	public void onConfirm() {
    	Intent intent = getIntent();
		intent.putExtra("my_userid", mLocalUserDataService.mCurrentUser.getUserid());
    	intent.putExtra("member_userid", r_member_userid);
    	intent.putExtra("member_username", r_member_username);
    	intent.putExtra("member_nickname", r_member_nickname);
    	intent.putExtra("relationship", i_relationship);
        setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Picking an item stores its index and updates the label; tapping a list item also closes the
	 * dialog.
	 */
	private void selectRelationship() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_relationship);
		builder.setItems(str_relationships, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				i_relationship = which;//点击后，保存点击的是哪一个
				tv_relationship.setText(str_relationships[i_relationship]);
			}
		});
		
		builder.show();
	}
}

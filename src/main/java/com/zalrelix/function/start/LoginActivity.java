/*
 * Presents the login screen and sends the user to the main activity by one of three paths: a saved
 * auto-login whose expiry time is still ahead of the current timestamp, a local username and
 * password check against the users database when offline mode is ticked or no network exists, or
 * an HTTP POST to the auth endpoint that returns an access token. A successful server login saves
 * the user record, token and expiry, rebuilds the member list from the returned relationships and
 * sets up alarms before the screen changes. A Weibo single-sign-on button starts a separate
 * authorisation, whose result comes back through onActivityResult. One LocalUserDataService
 * instance carries the current user, the login flags and the theme across all of these paths.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.DC_MemberRecord;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyAlarmUtility;
import com.zalrelix.common.util.MyAsyncHttpPost;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.weibo.AccessTokenKeeper;
import com.zalrelix.common.widgets.SquareLinearLayout;
import com.zalrelix.function.main.WeCareMainActivity;
import com.zalrelix.function.upgrade.UpgradeManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static String TAG_STARTUPACTIVITY = "LoginActivity";
	// JsonObject
	private static String[] mJsonResultStrings;
	// DB
	private UsersDBHelper myUsersDBHelper;
	/**
	 * Holds the member rows that proceedRelationships deletes and rewrites after each server
	 * login.
	 */
	private MembersDBHelper mMembersDBHelper;
	/**
	 * Passed to MyAlarmUtility.initAlarms once a server login succeeds.
	 */
	private MedicineAlarmDBHelper mMedicineAlarmDBHelper;
	// Context
	protected Context mContext;
	/**
	 * Created in onCreate and read by every login path; it holds the current user, the login
	 * flags, the personal config and the theme resource ids.
	 */
	protected LocalUserDataService mLocalUserDataService;
	/**
	 * Keeps the latest login task so that the progress dialog's cancel listener can cancel it.
	 */
	private AsyncHttpPostGetAccessToken mAsyncHttpPostGetAccessToken;

	// widgets
	private LinearLayout ll_frame, ll_1, ll_2, ll_3, ll_21, ll_22;
	/**
	 * Weibo login button; it is themed only for language id 0 and hidden for language id 1.
	 */
	private SquareLinearLayout ll_221;
	private EditText et_username, et_pwd;
	private TextView tv_login, tv_211, tv_2211, tv_31, tv_32;
	private CheckBox cb_isoffline, cb_isautologin;

	/**
	 * requestWindowFeature has to run before setContentView, or Android throws. refreshDB has to
	 * run before setContents, because setContents reads the current user, config and theme from
	 * the service.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* fullscreen:start */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		setContentView(R.layout.login_frame);
		// 隐藏状态栏
		// 定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 获得当前窗体对象
		Window window = LoginActivity.this.getWindow();
		// 设置当前窗体为全屏显示
		window.setFlags(flag, flag);
		/* fullscreen:end */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 获得Json返回代码提示字符数组
		mJsonResultStrings = getResources().getStringArray(
				R.array.json_result_strings);

		myUsersDBHelper = new UsersDBHelper(this);
		mMembersDBHelper = new MembersDBHelper(this);
		mMedicineAlarmDBHelper = new MedicineAlarmDBHelper(this);
		mContext = this;
		mLocalUserDataService = new LocalUserDataService(this);
		mLocalUserDataService.refreshDB();
		// 初始化控件
		setContents();
		// 添加事件监听器
		setListeners();
	}

	/**
	 * Runs each time the activity becomes visible, including after onRestart. The saved context
	 * values are cleared first, then the auto-login check runs, then the upgrade check.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		/* 清除以前保存的Context中临时变量 */
		mLocalUserDataService.clearSavedContextInSharedPreferences();

		if (mLocalUserDataService.isautologin) {
			long r_ts = MyTimeUtility.getCurrentTimestamp();
			Log.d(TAG_STARTUPACTIVITY, "-onCreate, expiretime=" + mLocalUserDataService.expiretime);
			Log.d(TAG_STARTUPACTIVITY, "-onCreate, currenttime=" + r_ts);
			// An offline login stores an expiretime of 0, so this comparison fails for any
			// positive timestamp and auto-login only skips the form after a server login.
			if (r_ts < mLocalUserDataService.expiretime) {
				/* 跳转到主界面 */
				goMainActivity();
			}
		}

		// The upgrade check runs at most once per activity instance, because checkAndUpgrade sets
		// the flag before starting.
		if (mLocalUserDataService.bAutocheckupgrade) {
			if (isCheckAndUpgradeDone == false) {
				checkAndUpgrade();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG_STARTUPACTIVITY, "--onRestart");
	}

	@Override
	public void onResume() {
		Log.d(TAG_STARTUPACTIVITY, "--onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG_STARTUPACTIVITY, "--onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_STARTUPACTIVITY, "-onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_STARTUPACTIVITY, "-onDestroy");
	}

	/**
	 * SSO results arrive here. They are handed to the Weibo SDK so it can call AuthListener, and
	 * then RESULT_OK switches screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) { 
			// mSsoHandler stays null until the Weibo button is pressed, so other activity results
			// are ignored. The switch to the main screen depends only on resultCode, not on the
			// token check in AuthListener.onComplete.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			switch (resultCode) {
			case RESULT_OK:
				goMainActivity();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化界面
	 */
	public void setContents() {
		// Binds every view first, because the prefill and theming below touch them.
		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		// 绑定控件 username,pwd
		et_username = (EditText) findViewById(R.id.editText_username);
		et_pwd = (EditText) findViewById(R.id.editText_pwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		cb_isoffline = (CheckBox) findViewById(R.id.cb_isoffline);
		cb_isautologin = (CheckBox) findViewById(R.id.cb_isautologin);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_21 = (LinearLayout) findViewById(R.id.ll_21);
		tv_211 = (TextView) findViewById(R.id.tv_211);
		ll_22 = (LinearLayout) findViewById(R.id.ll_22);
		ll_221 = (SquareLinearLayout) findViewById(R.id.ll_221);
		tv_2211 = (TextView) findViewById(R.id.tv_2211);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		tv_31 = (TextView) findViewById(R.id.tv_31);
		tv_32 = (TextView) findViewById(R.id.tv_32);

		// Prefills the form from the user loaded by refreshDB, so a returning user can press login
		// directly.
		et_username.setText(mLocalUserDataService.mCurrentUser.getUsername());
		et_pwd.setText(mLocalUserDataService.mCurrentUser.getPwd());

		cb_isautologin.setChecked(mLocalUserDataService.isautologin);
		// 调试模式
		if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			// The ll_1 row is shown only when the debug flag is set in the personal config.
			ll_1.setVisibility(View.VISIBLE);
		} else {
			ll_1.setVisibility(View.GONE);
		}

		// 语言
		switch (mLocalUserDataService.mPersonalConfig.getLanguage_id()) {
		// Language id 0 keeps ll_2's space with INVISIBLE and themes the Weibo button. Id 1
		// removes both with GONE. Any other id leaves the layout as inflated.
		case 0:
			// 中文
			ll_2.setVisibility(View.INVISIBLE);
			ll_221.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
			tv_211.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_2211.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			break;
		case 1:
			// 英语
			ll_2.setVisibility(View.GONE);
			ll_221.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// The theme fields are resource ids, so each one is resolved through getResources before
		// use.
		ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
		tv_login.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		et_username.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		et_pwd.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_login.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		cb_isoffline.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		cb_isautologin.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_32.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		// tv_31 gets the disabled colour as a label, while tv_32 gets a selector background
		// because it is the clickable registration link.
		tv_31.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		tv_32.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

	/**
	 * 添加事件监听器
	 */
	public void setListeners() {
		// The click handler validates the form, decides between a local and a server login, and
		// disables the button while a login is in progress.
		tv_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The username is trimmed before the emptiness test but the password is not, so a
				// password of only spaces passes this check.
				if (et_username.getText().toString().trim().isEmpty()
						|| et_pwd.getText().toString().isEmpty()) {
					Toast.makeText(mContext, R.string.error_login_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The button is disabled here to block repeat clicks. It is enabled again when a
				// local check fails, when the progress dialog is cancelled, or when
				// dismissProgressingDialog runs.
				tv_login.setEnabled(false);
				// If the typed username matches the saved one, the saved login info is reloaded.
				// Otherwise the saved info is cleared and cleanup runs, before the new credentials
				// are set below.
				String r_saved_username = mLocalUserDataService
						.readStringKeyFromLocalLoginInfo("username");
				// user_names equal
				if (et_username.getText().toString().trim()
						.equals(r_saved_username)) {
					mLocalUserDataService.readLocalLoginInfo();
				} else {
					mLocalUserDataService.clearLocalLoginInfo();
					mLocalUserDataService.cleanup();
				}

				// 设置当前用户名和密码
				mLocalUserDataService.mCurrentUser.setUsername(et_username
						.getText().toString().trim());
				mLocalUserDataService.mCurrentUser.setPwd(et_pwd.getText()
						.toString());
				mLocalUserDataService.isoffline = cb_isoffline.isChecked();
				// The local path is taken when the offline box is ticked or when
				// MyHttpUtility.hasNetwork reports no network.
				if ((mLocalUserDataService.isoffline)
						|| (!MyHttpUtility.hasNetwork(mContext))) {
					Toast.makeText(mContext, getString(R.string.info_offline_login), Toast.LENGTH_SHORT).show();
					if (validateLocalLogin(
							mLocalUserDataService.mCurrentUser.getUsername(),
							mLocalUserDataService.mCurrentUser.getPwd())) {
						// A local login has no server token, so a fixed text token, expiretime 0
						// and islocallogin true are stored instead.
						mLocalUserDataService.accesstoken = "local login, empty token";
						mLocalUserDataService.expiretime = 0;
						mLocalUserDataService.islocallogin = true;
						mLocalUserDataService.isautologin = cb_isautologin
								.isChecked();
						// Written after all flags are set, so the saved login info includes the
						// auto-login choice.
						mLocalUserDataService
								.writeLocalLoginInfoToSharedPreferences();

						/* 跳转到主界面 */
						goMainActivity();
					} else {
						tv_login.setEnabled(true);
					}
				} else {
					// The POST sends the trimmed username and the untrimmed password, the same
					// values passed to validateLocalLogin.
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("action", "getaccesstoken");
					map2.put("username", et_username.getText()
							.toString().trim());
					map2.put("password", et_pwd.getText()
							.toString());
					// The constructor already shows the progress dialog, so the dialog is up
					// before execute starts the request.
					mAsyncHttpPostGetAccessToken = new AsyncHttpPostGetAccessToken(
							mContext);
					mAsyncHttpPostGetAccessToken.setData(map2);
					mAsyncHttpPostGetAccessToken
							.execute(new String[]{WeCareConstants.URL_AUTH});
				}
			}
		});

		// 注册
		tv_32.setOnClickListener(new View.OnClickListener() {
			// finish() removes the login screen, so Back from registration does not return here.
			public void onClick(View v) {
				// 跳转到注册界面
				Intent intent = new Intent(mContext,
						RegistrationActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// 用微博登录
		ll_221.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds a new AuthInfo and SsoHandler. The requested scopes are joined
				// into one comma-separated string.
				mAuthInfo = new AuthInfo(LoginActivity.this,
						"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
						"email,"
								+ "direct_messages_read,"
								+ "direct_messages_write,"
								+ "friendships_groups_read,"
								+ "friendships_groups_write,"
								+ "statuses_to_me_read,"
								+ "follow_app_official_microblog,"
								+ "invitation_write");
				mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
				// The SDK's result returns through onActivityResult, which forwards it to this
				// handler and then to AuthListener.
				mSsoHandler.authorize(new AuthListener());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back ends the screen with RESULT_CANCELED and the original intent.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	/**
	 * 验证本地用户名或者密码，返回验证结果
	 * 
	 * @param p_username
	 *            用户名
	 * @param p_pwd
	 *            密码
	 * @return <code>boolean</code>
	 */
	public boolean validateLocalLogin(String p_username, String p_pwd) {
		// The result code from checkUsernameAndPassword decides the outcome: 0 passes and records
		// the user id, 1 and 2 show their toasts. Any other value returns false with no message.
		int r_checkresult = -1;
		boolean result = false;

		r_checkresult = myUsersDBHelper.checkUsernameAndPassword(
				p_username, p_pwd);
		switch (r_checkresult) {
		// 用户名密码通过
		case 0:
			mLocalUserDataService.mCurrentUser
					.setUserid(myUsersDBHelper.getUserID(p_username));
			result = true;
			break;
		// 用户名不存在
		case 1:
			Toast.makeText(this, R.string.error_username_not_exists,
					Toast.LENGTH_SHORT).show();
			result = false;
			break;
		// 密码错误
		case 2:
			Toast.makeText(this, R.string.error_pwd_wrong, Toast.LENGTH_SHORT)
					.show();
			result = false;
			break;
		}
		return result;
	}

	/**
	 * 从JSONObject中获取相关信息(更新现有成员)
	 * 
	 * @param str_relationships
	 *            relationships
	 */
	public void proceedRelationships(String str_relationships) {
		// An empty string leaves the existing members untouched. A non-empty string first deletes
		// all members of the current user, so if the JSON then fails to parse, the user is left
		// with no members.
		if (str_relationships.length() != 0) {
			try {
				// 清空当前用户的成员
				mMembersDBHelper
						.deleteMembers(mLocalUserDataService.mCurrentUser
								.getUserid());
				// 获得Json数组
				final JSONArray r_jsonarray = new JSONArray(str_relationships);
				for (int i = 0; i < r_jsonarray.length(); i++) {
					JSONObject r_jsonobj = r_jsonarray.getJSONObject(i);
					Log.i(TAG_STARTUPACTIVITY, i + ", r_jsonobj:"
							+ r_jsonobj.toString());
					// 读取成员
					DC_MemberRecord r_DC_MemberRecord = new DC_MemberRecord();
					// Each array element is turned back into a string and parsed by
					// DC_MemberRecord. Its fields are then copied onto a row owned by the current
					// user.
					r_DC_MemberRecord.setDataClass(r_jsonobj.toString());
					Log.i(TAG_STARTUPACTIVITY, i + ", r_DC_MemberRecord:"
							+ r_DC_MemberRecord.getJsonString());
					// 写入数据库
					MembersDB r_member = new MembersDB();
					r_member.setMy_userid(mLocalUserDataService.mCurrentUser
							.getUserid());
					r_member.setMy_username(mLocalUserDataService.mCurrentUser
							.getUsername());
					r_member.setMember_userid(r_DC_MemberRecord
							.getMember_userid());
					r_member.setMember_username(r_DC_MemberRecord
							.getMember_username());
					r_member.setMember_nickname(r_DC_MemberRecord
							.getMember_nickname());
					r_member.setRelationship(r_DC_MemberRecord
							.getRelationship());
					mMembersDBHelper.updateMember(r_member);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * CLEAR_TOP together with finish() removes the login screen, so Back from the main screen does
	 * not return to it.
	 */
	private void goMainActivity() {
		Intent intent = new Intent(this, WeCareMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Set by checkAndUpgrade and read in onStart, so a restart of the same instance does not check
	 * again.
	 */
	private boolean isCheckAndUpgradeDone = false;
	/**
	 * 检测新版本
	 */
	public void checkAndUpgrade() {
		isCheckAndUpgradeDone = true;
		
		// 创建UpdateManager对象
		UpgradeManager updateManager = new UpgradeManager(mContext, true);
		// 检测软件更新
		updateManager.start();
	}

	/**
	 * 采用POST方式，获取新的AccessToken，并回调显示用户主界面
	 */
	class AsyncHttpPostGetAccessToken extends MyAsyncHttpPost {
		/**
		 * Used for the cancel toast. The dialog itself is built on the outer activity's mContext.
		 */
		private Context amContext;
		private MyProgressingDialog mMyProgressingDialog;

		/**
		 * Instances are created in the login click handler on the UI thread, where the dialog can
		 * be shown.
		 */
		public AsyncHttpPostGetAccessToken(Context cc) {
			amContext = cc;
			showProgressingDialog(getString(R.string.str_dlg_login_inprogress));
		}

		/**
		 * 显示等待中（附带取消按钮）
		 */
		private void showProgressingDialog(String str_msg) {
			// The dialog is created only once; later calls only replace its message.
			if (mMyProgressingDialog == null) {
				mMyProgressingDialog = new MyProgressingDialog(LoginActivity.this.mContext);
				mMyProgressingDialog.setCancelable(true);
				mMyProgressingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancels this task and the task held in the field, which is
								// normally the same object. The login button is then enabled again
								// so the user can retry.
								LoginActivity.AsyncHttpPostGetAccessToken.this
										.cancel(true);
								if ((mAsyncHttpPostGetAccessToken != null)
										&& (mAsyncHttpPostGetAccessToken
												.getStatus() != AsyncTask.Status.FINISHED)) {
									mAsyncHttpPostGetAccessToken.cancel(true);
								}
								tv_login.setEnabled(true);
								Toast.makeText(amContext,
										getString(R.string.info_login_cancel),
										Toast.LENGTH_LONG).show();
							}
						});
				mMyProgressingDialog.show();
				mMyProgressingDialog.showMessage(str_msg);
			} else {
				mMyProgressingDialog.showMessage(str_msg);
			}
		}

		/**
		 * The login button is enabled again only if a dialog existed. Setting the field to null
		 * lets a later showProgressingDialog call build a new dialog.
		 */
		private void dismissProgressingDialog() {
			if (mMyProgressingDialog != null) {
				mMyProgressingDialog.dismiss();
				tv_login.setEnabled(true);
			}
			mMyProgressingDialog = null;
		}

		@Override
		public void setData(HashMap<String, String> data) {
			// Stores the parameters in mData, the field inherited from MyAsyncHttpPost.
			this.mData = data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.startsWith("error:")) {
					Log.i(TAG_STARTUPACTIVITY, "http-post: result -> " + result);
					Toast.makeText(mContext, R.string.error_network_error,
							Toast.LENGTH_LONG).show();
					dismissProgressingDialog();
					return;
				}
				JSONObject jsonHttpResponse = new JSONObject(result);
				int r_code = jsonHttpResponse.getInt("code");
				String r_msg = jsonHttpResponse.getString("msg");

				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: code -> " + r_code);
				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: msg -> " + r_msg);

				// These defaults remain when data is null. A non-zero code then only uses r_code,
				// while code 0 would go on with user id -1.
				int r_userid = -1;
				String r_username = "";
				int r_type = -1;
				int r_orgid = -1;
				String r_accesstoken = "";
				String r_relationships = "";
				long r_expiretime = 0;
				// data is read as a string and parsed again, so it may arrive as a nested object
				// or as a JSON-encoded string.
				if (!jsonHttpResponse.isNull("data")) {
					String r_data = jsonHttpResponse.getString("data");
					JSONObject jsonData = new JSONObject(r_data);
					r_userid = jsonData.getInt("userid");
					r_username = jsonData.getString("username");
					r_type = jsonData.getInt("type");
					r_orgid = jsonData.getInt("orgid");
					r_accesstoken = jsonData.getString("accesstoken");
					r_expiretime = jsonData.getLong("expiretime");
					r_relationships = jsonData.getString("relationships");

					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: userid -> " + r_userid);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: username -> " + r_username);
					// 不输出令牌内容
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: accesstoken -> "
							+ (r_accesstoken.isEmpty() ? "" : "***"));
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: expiretime -> " + r_expiretime);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: type -> " + r_type);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: orgid -> " + r_orgid);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: relationships -> " + r_relationships);
				}

				switch (r_code) {
				case 0:
					// 尝试读取本地用户信息
					UsersDB r_user = null;
					// readUser returns null for an unknown id. Both branches then set the same
					// fields, so they differ only in whether an existing row object is reused.
					r_user = myUsersDBHelper.readUser(r_userid);
					if (r_user == null) {
						r_user = new UsersDB();
						r_user.setUserid(r_userid);
						r_user.setUsername(r_username);
						r_user.setPwd(mLocalUserDataService.mCurrentUser.getPwd());
						r_user.setRole(r_type);
						r_user.setOrgid(r_orgid);
					} else {
						r_user.setUserid(r_userid);
						r_user.setUsername(r_username);
						r_user.setPwd(mLocalUserDataService.mCurrentUser.getPwd());
						r_user.setRole(r_type);
						r_user.setOrgid(r_orgid);
					}
					mLocalUserDataService.mCurrentUser.setUserDB(r_user);
					// The record written here carries the password the user typed, which is the
					// value validateLocalLogin later compares for offline logins.
					myUsersDBHelper.updateUser(mLocalUserDataService.mCurrentUser);
					mLocalUserDataService.accesstoken = r_accesstoken;
					mLocalUserDataService.expiretime = r_expiretime;
					mLocalUserDataService.islocallogin = false;
					mLocalUserDataService.isautologin = cb_isautologin
							.isChecked();
					// The login info is saved before the members and alarms are set up, so the
					// token and flags are saved even if a later step fails.
					mLocalUserDataService.writeLocalLoginInfoToSharedPreferences();

					// 获得成员关联
					proceedRelationships(r_relationships);

					// 初始化所有提醒服务
					MyAlarmUtility.initAlarms(mContext,
							mLocalUserDataService.mCurrentUser.getUserid(),
							mMedicineAlarmDBHelper);

					// 跳转到主界面
					goMainActivity();
					break;
				default:
					// A non-zero code indexes the json_result_strings array directly. For example,
					// code 2 shows the failure text followed by "(2." plus the array's third entry
					// and ")".
					Toast.makeText(
									mContext,
									getString(R.string.info_login_failure)
											+ "(" + r_code + "."
											+ mJsonResultStrings[r_code] + ")",
									Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				// Any missing key or malformed JSON ends up here, after which the dialog is still
				// dismissed below.
				Toast.makeText(mContext, "Login Exception", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			// Runs on every path except the "error:" return, which has already dismissed the
			// dialog.
			dismissProgressingDialog();
		}
	}

	// 新浪微博SSO登陆
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	/**
	 * Stays null until the Weibo button is clicked, and onActivityResult tests it before
	 * forwarding.
	 */
	private SsoHandler mSsoHandler = null;

	/**
	 * 微博认证授权回调类。
	 */
	public class AuthListener implements WeiboAuthListener {
		/**
		 * A valid session token is saved through AccessTokenKeeper and confirmed with a toast. An
		 * invalid one shows the returned code if there is one. This callback never changes
		 * screens; only onActivityResult does.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);
				Toast.makeText(LoginActivity.this,
						R.string.weibosdk_demo_toast_auth_success,
						Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
}

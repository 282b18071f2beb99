/*
 * Shows the current user's family members, read from the local members database, in a list, and
 * lets the user add a member by the add button, edit one by tapping its row or delete one by
 * long-pressing it. Each row is a HashMap held in mData under keys such as "tv_username" and
 * "i_relationship"; the inner adapter draws mData and remembers the selected position. A confirmed
 * deletion starts a worker thread that posts a "deleterelationship" request and reports back to
 * mHandler with message codes. The handler removes the row and its DB record only when the server
 * returns code 0. onStart recreates the handler before any deletion can run, and it reloads the
 * list every time the activity becomes visible.
 */
package com.zalrelix.function.members;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberMainActivity extends WeCareBaseActivity {

	private static String TAG_MemberManagementActivity = "MemberMainActivity";

	/**
	 * Negative message codes mark failures found before any server result code could be read. They
	 * travel in Message.what to handleMessage.
	 */
	private static final int MSG_ERROR_NETWORK = -1;
	private static final int MSG_ERROR_RESPONSE = -2;

	/**
	 * Message codes for a response that parsed: 1 when the server code is 0, and 0 for any other
	 * code, which travels in arg1.
	 */
	private static final int MSG_DELETE_MEMBER_ERROR = 0;
	private static final int MSG_DELETE_MEMBER_SUCCESS = 1;

	/**
	 * Static, so every instance shares it, and each onCreate loads it again. handleMessage indexes
	 * it by server result code, so code 2 shows element 2.
	 */
	private static String[] mJsonResultStrings;
	private ListView lv_members;
	private LinearLayout ll_add_member;
	private Thread mThread1;
	private MembersDBHelper mMembersDBHelper;
	/**
	 * Relationship labels, indexed by the integer relationship stored in the DB. Index 0 also
	 * serves as the fallback label for out-of-range values in getData and refreshMember.
	 */
	private String[] str_relationships;
	private Resources resource;
	private MembersDB mMember;
	/**
	 * The rows the list shows. refreshMembers replaces the list as a whole, while edit results,
	 * refreshMember and deleteMember change it in place. The adapter reads this field directly.
	 */
	private List<HashMap<String, Object>> mData;
	private HashMap<String, Object> mMap;
	private MyMembersAdapter mAdaptor;
	private HashMap<String, Object> mDeletingRow; // row confirmed for deletion
	private MyProgressingDialog mProgressingDialog;
	private String str_response; // save http-post response string
	/**
	 * Built in setHandle with no Looper argument, so it binds to the thread that calls setHandle.
	 * Messages from the deletion thread are then handled there, not on the worker.
	 */
	private Handler mHandler;
	private TextView tv_nickname;
	private TextView tv_username;
	private TextView tv_relationship;

	/**
	 * Loads only resources and the DB helper. View lookups and theming happen in setContents.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_main_frame);
		mJsonResultStrings = getResources().getStringArray(R.array.json_result_strings);
		mMembersDBHelper = new MembersDBHelper(this);
		resource = this.getBaseContext().getResources();
		str_relationships = resource.getStringArray(R.array.relationship_strings);
	}

	/**
	 * Runs each time the activity becomes visible, including the return from UpdateMemberActivity.
	 * The handler is recreated and the list reloaded from the DB, which resets the adapter's
	 * selection to -1.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_MemberManagementActivity, "-----onStart");

		setTitle(R.string.personal_center_members, true, false);
		setHandle();
		refreshMembers(mLocalUserDataService.mCurrentUser.getUserid());
	}

	/** override methods of WeCareBaseActivity begin */
	@Override
	public void setContents() {
		super.setContents();
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);
		lv_members = (ListView) findViewById(R.id.lv_members);
		ll_add_member = (LinearLayout) findViewById(R.id.ll_add_member);

		ll_add_member.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_nickname.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_username.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_relationship
				.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

	@Override
	public void setListeners() {
		super.setListeners();
		// Opens UpdateMemberActivity with no extras. A RESULT_OK reply later reloads the whole
		// list rather than patching a row.
		ll_add_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpdateMemberActivity.class);
				startActivityForResult(intent, WeCareConstants.ADD_MEMBER_REQUEST_CODE);
			}
		});

		// A tap marks the row as selected, then copies its map into extras with "operation" set to
		// "member_edit". Some keys are renamed on the way: "tv_nickname" becomes
		// "member_nickname", and "i_relationship" becomes "relationship".
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetChanged();

				// get data of selected item from ListView
				@SuppressWarnings("unchecked")
				HashMap<String, Object> r_map = (HashMap<String, Object>) mAdaptor.getItem(arg2);
				// These unboxing casts rely on every row map storing Integer values under these
				// keys, as getData and onActivityResult do.
				int r_id = (Integer) r_map.get("_id");
				int r_my_userid = (Integer) r_map.get("my_userid");
				int r_member_userid = (Integer) r_map.get("member_userid");
				String member_nickname = (String) r_map.get("tv_nickname");
				String member_username = (String) r_map.get("tv_username");
				String str_relationship = (String) r_map.get("tv_relationship");
				int relationship = (Integer) r_map.get("i_relationship");

				Bundle bundle = new Bundle();
				bundle.putString("operation", "member_edit");
				bundle.putInt("_id", r_id);
				bundle.putInt("my_userid", r_my_userid);
				bundle.putInt("member_userid", r_member_userid);
				bundle.putString("member_nickname", member_nickname);
				bundle.putString("member_username", member_username);
				bundle.putInt("relationship", relationship);
				bundle.putString("tv_relationship", str_relationship);

				Intent intent = new Intent(mContext, UpdateMemberActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, WeCareConstants.EDIT_MEMBER_REQUEST_CODE);
			}
		});

		// A long press selects the row and asks for confirmation. Returning true consumes the
		// event, so the tap listener does not also open the editor.
		lv_members.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetChanged();

				// pop up a dialog, asking user to confirm delete operation
				String str_prompt;
				// Builds a prompt of the form "<prefix> (<username label>:alice, <nickname
				// label>:Al, <relationship label>:<label>)." For rows from getData the
				// relationship index is in range, because out-of-range values were replaced by 0.
				str_prompt = getResources().getString(R.string.str_dlg_prompt_delete_member_pre) + " ("
						+ getResources().getString(R.string.info_username) + ":"
						+ (String) mData.get(arg2).get("tv_username") + ", "
						+ getResources().getString(R.string.info_nickname) + ":"
						+ (String) mData.get(arg2).get("tv_nickname") + ", "
						+ getResources().getString(R.string.info_relationship) + ":"
						+ str_relationships[(Integer) mData.get(arg2).get("i_relationship")] + ").";

				MyAlertDialog mMyAlertDialog;
				mMyAlertDialog = new MyAlertDialog(mContext, R.style.style_dialog, R.string.str_dlg_title_delete_member,
						str_prompt, new MyAlertDialog.MyAlertDialogListener() {

							@Override
							public void onClose(int result) {
								switch (result) {
								case DialogInterface.BUTTON_POSITIVE:
									// The confirmed row is stored before the progress dialog opens
									// and the thread starts. The handler therefore finds the row
									// again by username rather than by a position that may have
									// changed.
									@SuppressWarnings("unchecked")
									HashMap<String, Object> r_row = (HashMap<String, Object>) mAdaptor.getSelectedItem();
									mDeletingRow = r_row;
									initProgressingDialog();
									startThread1();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								default:
									break;
								}
							}
						});
				mMyAlertDialog.show();

				return true;
			}
		});
	}

	/** override methods of WeCareBaseActivity end */

	public void refreshMembers(int my_userid) {
		mData = getData(my_userid);
		mAdaptor = new MyMembersAdapter(mContext);
		lv_members.setAdapter(mAdaptor);
	}

	/**
	 * Add results trigger a full reload. Edit results write the member to the DB, then replace
	 * only the matching row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		setTitle(R.string.personal_center_members, true, true);
		super.onActivityResult(requestCode, resultCode, data);
		int r_my_userid;
		int r_member_userid;
		String r_member_nickname;
		String r_member_username;
		int relationship;
		int r_id;
		HashMap<String, Object> map;

		switch (requestCode) {
		case WeCareConstants.ADD_MEMBER_REQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				refreshMembers(mLocalUserDataService.mCurrentUser.getUserid());
				break;
			default:
				break;
			}
			break;

		case WeCareConstants.EDIT_MEMBER_REQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The result extras carry the keys UpdateMemberActivity.onConfirm writes. A missing
				// int extra reads as -1.
				r_my_userid = data.getIntExtra("my_userid", -1);
				r_member_userid = data.getIntExtra("member_userid", -1);
				r_member_username = data.getStringExtra("member_username");
				r_member_nickname = data.getStringExtra("member_nickname");
				relationship = data.getIntExtra("relationship", -1);

				// Record updated member data to DB
				mMember = new MembersDB();
				// The DB record's owner is always the current user, whatever "my_userid" came back.
				mMember.setMy_userid(mLocalUserDataService.mCurrentUser.getUserid());
				mMember.setMy_username(mLocalUserDataService.mCurrentUser.getUsername());
				mMember.setMember_userid(r_member_userid);
				mMember.setMember_username(r_member_username);
				mMember.setMember_nickname(r_member_nickname);
				mMember.setRelationship(relationship);

				// The row id is looked up from the helper after the update; the "_id" extra that
				// was sent out is not read back.
				mMembersDBHelper.updateMember(mMember);
				r_id = mMembersDBHelper.getMemberID(mMember);

				// Create a HashMap to save the returned values
				map = new HashMap<String, Object>();
				map.put("_id", r_id);
				map.put("my_userid", r_my_userid);
				map.put("member_userid", r_member_userid);
				map.put("tv_nickname", r_member_nickname);
				map.put("tv_username", r_member_username);
				map.put("i_relationship", relationship);
				map.put("tv_relationship", str_relationships[relationship]);
				map.put("tv_delete", getResources().getString(R.string.info_delete));

				// refresh ListView according to returned data; onStart has already rebuilt the
				// adapter (selection -1) when the result arrives, so the row is found by username
				mData.set(getDataIndex(map), map);
				mAdaptor.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Scans mData linearly for the first row whose "tv_username" equals that of map, and returns
	 * -1 when none does, including on an empty list. The username acts as the row identity: with
	 * duplicate usernames the lowest index wins. equals is called on the stored value, so each row
	 * must hold a non-null username.
	 */
	private int getDataIndex(HashMap<String, Object> map) {
		for (int i = 0; i < mData.size(); i++) {
			if ((mData.get(i).get("tv_username")).equals(map.get("tv_username"))) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Turns each member of my_userid from the helper into a row map; an empty array gives an empty
	 * list. A relationship outside 0 to length-1 is stored as 0 with label 0. With four labels,
	 * for example, a stored value of 7 or -1 shows label 0.
	 */
	private List<HashMap<String, Object>> getData(int my_userid) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		MembersDB[] r_members = mMembersDBHelper.readMembers(my_userid);
		int i = 0;
		for (i = 0; i < r_members.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", r_members[i].get_id());
			map.put("my_userid", r_members[i].getMy_userid());
			map.put("member_userid", r_members[i].getMember_userid());
			map.put("tv_username", r_members[i].getMember_username());
			map.put("tv_nickname", r_members[i].getMember_nickname());

			if (r_members[i].getRelationship() >= 0 && r_members[i].getRelationship() < str_relationships.length) {
				map.put("i_relationship", r_members[i].getRelationship());
				map.put("tv_relationship", str_relationships[r_members[i].getRelationship()]);
			} else {
				map.put("i_relationship", 0);
				map.put("tv_relationship", str_relationships[0]);
			}
			map.put("tv_delete", getResources().getString(R.string.info_delete));
			list.add(map);
		}
		return list;
	}

	// refresh ListView
	public void refreshMember(MembersDB member) {

		if (member != null) {
			int r_id = mMembersDBHelper.getMemberID(member);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", r_id);
			map.put("my_userid", mLocalUserDataService.mCurrentUser.getUserid());
			map.put("member_userid", member.getMember_userid());
			map.put("tv_username", member.getMember_username());
			map.put("tv_nickname", member.getMember_nickname());

			if (member.getRelationship() >= 0 && member.getRelationship() < str_relationships.length) {
				map.put("i_relationship", member.getRelationship());
				map.put("tv_relationship", str_relationships[member.getRelationship()]);
			} else {
				map.put("i_relationship", 0);
				map.put("tv_relationship", str_relationships[0]);
			}
			map.put("tv_delete", getResources().getString(R.string.info_delete));

			int r_position;
			String str_prompt;
			r_position = getDataIndex(map);
			// Chooses between update and add by whether getDataIndex found a row. That choice also
			// picks the "update" or "add" wording of the toast.
			if (r_position != -1) {
				mData.set(r_position, map);
				str_prompt = getResources().getString(R.string.info_member) + " ("
						+ getResources().getString(R.string.info_username) + ":" + member.getMember_username() + ", "
						+ getResources().getString(R.string.info_nickname) + ":" + member.getMember_nickname() + ", "
						+ getResources().getString(R.string.info_relationship) + ":"
						+ str_relationships[member.getRelationship()] + ") "
						+ getResources().getString(R.string.info_update)
						+ getResources().getString(R.string.info_success);
			} else {
				mData.add(map);
				str_prompt = getResources().getString(R.string.info_member) + " ("
						+ getResources().getString(R.string.info_username) + ":" + member.getMember_username() + ", "
						+ getResources().getString(R.string.info_nickname) + ":" + member.getMember_nickname() + ", "
						+ getResources().getString(R.string.info_relationship) + ":"
						+ str_relationships[member.getRelationship()] + ") "
						+ getResources().getString(R.string.info_add) + getResources().getString(R.string.info_success);
			}
			mAdaptor.notifyDataSetChanged();
			Toast.makeText(mContext, str_prompt, Toast.LENGTH_LONG).show();
		}
	}

	// delete record from DB and ListView
	public void deleteMember(int position) {
		int r_id = (Integer) mData.get(position).get("_id");
		mData.remove(position);
		mAdaptor.notifyDataSetChanged();
		// remove record from database
		mMembersDBHelper.deleteMember(r_id);
	}

	/**
	 * Opens a non-cancelable wait dialog. If it is ever cancelled, the listener shuts down the
	 * shared MyHttpUtility client, sets it to null and shows a toast.
	 */
	private void initProgressingDialog() {
		mProgressingDialog = new MyProgressingDialog(mContext);
		mProgressingDialog.setCancelable(false);
		mProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MyHttpUtility.httpClient.getConnectionManager().shutdown();
				MyHttpUtility.httpClient = null;
				Toast.makeText(
						mContext,
						getString(R.string.info_sync) + getString(R.string.info_cancel),
						Toast.LENGTH_LONG).show();
			}
		});
		mProgressingDialog.show();
		mProgressingDialog.showMessage(R.string.info_pls_wait);
	}

	/**
	 * Interrupts any previous worker, then starts a new thread running runnable1. interrupt only
	 * requests a stop; it does not wait for the old thread.
	 */
	private void startThread1() {
		if (mThread1 != null) {
			mThread1.interrupt();
			mThread1 = null;
		}
		mThread1 = new Thread(runnable1);
		mThread1.start();
	}

	/**
	 * Runs off the main thread and touches no views; every outcome goes to mHandler. An "error:"
	 * prefix means a network error, and JSON with code 0 means success. Any other code is sent
	 * with that code in arg1, and text that is not parsable JSON means a response error. The raw
	 * reply stays in str_response for the handler to read.
	 */
	private Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			// pack params
			map.put("action", "deleterelationship");
			map.put("userid", String.valueOf(mLocalUserDataService.mCurrentUser.getUserid()));
			map.put("accesstoken", mLocalUserDataService.accesstoken);
			// The member id comes from the adapter's selection when the thread runs, not from
			// mDeletingRow.
			map.put("member_userid", String.valueOf((Integer) ((HashMap<String, Object>) mAdaptor.getSelectedItem())
					.get("member_userid")));

			Log.d(TAG_MemberManagementActivity, "http-post: " + WeCareConstants.URL_RELATIONSHIP);
			str_response = MyHttpUtility.post(WeCareConstants.URL_RELATIONSHIP, map); // send http-post

			Log.d(TAG_MemberManagementActivity, str_response);
			Message r_msg = new Message();

			if (str_response.startsWith("error:")) {
				r_msg.what = MSG_ERROR_NETWORK;
				mHandler.sendMessage(r_msg);
			} else {
				try {
					int r_code;
					JSONObject jsonHttpResponse = new JSONObject(str_response);
					// getInt throws JSONException when "code" is missing or not numeric, so such
					// replies end as MSG_ERROR_RESPONSE.
					r_code = jsonHttpResponse.getInt("code");
					switch (r_code) {
					case 0:
						r_msg.what = MSG_DELETE_MEMBER_SUCCESS;
						mHandler.sendMessage(r_msg);
						break;
					default:
						r_msg.what = MSG_DELETE_MEMBER_ERROR;
						r_msg.arg1 = r_code;
						mHandler.sendMessage(r_msg);
						break;

					}
				} catch (JSONException e) {
					r_msg.what = MSG_ERROR_RESPONSE;
					r_msg.arg1 = 0;
					mHandler.sendMessage(r_msg);
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Must run before startThread1, since the worker sends through mHandler. Every message first
	 * closes the progress dialog if one exists.
	 */
	public void setHandle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (mProgressingDialog != null) {
					mProgressingDialog.dismiss();
				}

				Log.d(TAG_MemberManagementActivity, str_response);
				switch (msg.what) {
				case MSG_ERROR_NETWORK: // error happens during accessing network
					Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_LONG).show();
					break;
				case MSG_ERROR_RESPONSE: // error happens during parsing response String
					Toast.makeText(mContext, R.string.error_response, Toast.LENGTH_LONG).show();
					break;
				case MSG_DELETE_MEMBER_ERROR: // server refused the deletion
					// arg1 holds the server code, which is used directly as an index into the
					// result strings.
					Toast.makeText(mContext, mJsonResultStrings[msg.arg1], Toast.LENGTH_LONG).show();
					break;
				case MSG_DELETE_MEMBER_SUCCESS: // remove member from local list and DB

					// The success branch parses str_response again instead of taking data from the
					// message. The code is checked once more, so only code 0 removes anything.
					try {
						JSONObject jsonHttpResponse = new JSONObject(str_response);
						int r_code = jsonHttpResponse.getInt("code");
						String r_msg = jsonHttpResponse.getString("msg");
						Log.i(TAG_MemberManagementActivity, "http-post: code -> " + r_code);
						Log.i(TAG_MemberManagementActivity, "http-post: msg -> " + r_msg);

						switch (jsonHttpResponse.getInt("code")) {
						case 0:
							// The position is looked up by username from the row confirmed in the
							// dialog, since onStart may have rebuilt the adapter meanwhile. The list
							// row and the DB record are removed only after the server has agreed.
							int r_position = getDataIndex(mDeletingRow);
							if (r_position != -1) {
								deleteMember(r_position);
							}
							Toast.makeText(mContext, R.string.info_member_delete_ok, Toast.LENGTH_LONG).show();
							break;
						default:
							Toast.makeText(mContext, mJsonResultStrings[r_code], Toast.LENGTH_LONG).show();
							break;
						}
					} catch (JSONException e) {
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
	 * Reads mData directly, so each change to mData must be followed by notifyDataSetChanged.
	 * selectedItem is a list position, and -1 means none, in which case getSelectedItem returns
	 * null.
	 */
	private class MyMembersAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private int selectedItem = -1;
		private Context mContext;

		private MyMembersAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public Object getSelectedItem() {
			return (selectedItem < 0) ? null : mData.get(selectedItem);
		}

		public int getSelectedItemId() {
			return selectedItem;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * The id is just the position, so it changes when earlier rows are deleted.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, and keeps its sub-views in a
		 * ViewHolder tag. Theme colours and texts are set again on every call, for new and
		 * recycled rows alike.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.member_main_row, null);
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_relationship = (TextView) convertView.findViewById(R.id.tv_relationship);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
			holder.tv_nickname
					.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_username
					.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_relationship
					.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			holder.tv_nickname.setText((String) mData.get(position).get("tv_nickname"));
			holder.tv_username.setText((String) mData.get(position).get("tv_username"));
			holder.tv_relationship.setText((String) mData.get(position).get("tv_relationship"));

			return convertView;
		}
	}

	/**
	 * Caches a row's sub-views so that findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		public LinearLayout ll_1;
		public TextView tv_nickname;
		public TextView tv_username;
		public TextView tv_relationship;
	}

}

/*
 * Lists the current user's medicine alarms and lets the user add, edit, switch on or off, and
 * delete them. onCreate opens the two database helpers, and onStart reloads the list through
 * displayAlarms, which copies each stored alarm into a map in mRecords and binds a new
 * MyAlarmAdapter. The add bar, ll_upright and a row tap open AddReminderActivity for a result, and
 * a RESULT_OK reply reloads the list. A long press confirms and then deletes a row, while each
 * row's switch writes its enabled flag back to the database and sets or cancels the alarm. The
 * adapter, the dialog and the switch listeners all read and change the shared mRecords list by
 * position.
 */
package com.zalrelix.function.reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyAlarmUtility;
import com.zalrelix.common.widgets.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReminderMainActivity extends WeCareBaseActivity
{
	private static String TAG_MedicineAlarmActivity = "MedicineAlarmActivity";

	private UsersDBHelper mUsersDBHelper;
	private MedicineAlarmDBHelper mMedicineAlarmDBHelper;

	private ListView lv_alarms;
	private MyAlarmAdapter mMyAlarmAdapter;
	/**
	 * One map per row, keyed "_id", "userid", "tv_12", "tv_22", "tv_32" and "sw_1". displayAlarms
	 * replaces the whole list, while the delete dialog and the row switches change it in place.
	 */
	private List<HashMap<String, Object>> mRecords;

	private LinearLayout ll_add_reminder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reminder_main_frame);

		mUsersDBHelper = new UsersDBHelper(this);
		mMedicineAlarmDBHelper = new MedicineAlarmDBHelper(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(TAG_MedicineAlarmActivity, "-----onStart");

		setTitle(R.string.info_medicine_alarm, false, false);

		// Reloading on every start shows changes made while another screen was in front. It needs
		// lv_alarms, which setContents assigns.
		displayAlarms();
	}

	@Override
	public void setContents()
	{
		super.setContents();

		lv_alarms = (ListView) findViewById(R.id.lv_alarms);

		ll_add_reminder = (LinearLayout) findViewById(R.id.ll_add_reminder);
		ll_add_reminder.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
	}

	@Override
	public void setListeners()
	{
		super.setListeners();

		ll_add_reminder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, AddReminderActivity.class);
				startActivityForResult(intent, WeCareConstants.ALARM_ADD_REQUEST_CODE);
			}
		});

		// The title bar's right-hand area does the same as the add bar.
		ll_upright.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, AddReminderActivity.class);
				startActivityForResult(intent, WeCareConstants.ALARM_ADD_REQUEST_CODE);
			}
		});

		lv_alarms.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id)
			{
				// The tapped row is marked selected before its id is read from the adapter.
				mMyAlarmAdapter.setSelectedItem(position);

				mMyAlarmAdapter.notifyDataSetChanged();
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> r_map = (HashMap<String, Object>) mMyAlarmAdapter.getItem(position);
				// These are unboxing casts of the values getData stored, so a non-Integer value
				// throws ClassCastException.
				int r_id = (Integer) r_map.get("_id");
				int r_userid = (Integer) r_map.get("userid");
				
				Bundle bundle = new Bundle();
				bundle.putInt("_id", r_id);
				bundle.putInt("userid", r_userid);
				
				Intent intent = new Intent(mContext, AddReminderActivity.class);
				intent.putExtras(bundle);
				// The row's _id and userid go as extras under the same keys. The update request
				// code differs from the add one, but onActivityResult treats both alike.
				startActivityForResult(intent, WeCareConstants.ALARM_UPDATE_REQUEST_CODE);
			}
		});

		lv_alarms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position is stored because the dialog callback runs later and reads it back
				// through getSelectedItem.
				mMyAlarmAdapter.setSelectedItem(position);

				String str_prompt = getString(R.string.str_dlg_title_delete_alarm);

				MyAlertDialog mMyAlertDialog = new MyAlertDialog(mContext,
						R.style.style_dialog, R.string.str_dlg_title_delete_alarm,
						str_prompt, new MyAlertDialog.MyAlertDialogListener()
						{
							@Override
							public void onClose(int result)
							{
								switch (result)
								{
									case Dialog.BUTTON_POSITIVE:
									{
										// Reads the index stored at the long press when the dialog
										// closes. The row is removed from mRecords and the list
										// redrawn before its alarm is cancelled and its row deleted.
										int r_id = (Integer) mRecords
												.get(mMyAlarmAdapter.getSelectedItem())
												.get("_id");

										mRecords.remove(mMyAlarmAdapter.getSelectedItem());

										mMyAlarmAdapter.notifyDataSetChanged();

										lv_alarms.invalidate();

										// The alarm is read before deleteAlarm so that cancelAlarm
										// still receives the stored record.
										MyAlarmUtility.cancelAlarm(mContext, mMedicineAlarmDBHelper.readAlarm(r_id));
										mMedicineAlarmDBHelper.deleteAlarm(r_id);
									}
										break;
									case Dialog.BUTTON_NEGATIVE:
										break;
									default:
										break;
								}
							}
						});

				mMyAlertDialog.show();

				// Returning true consumes the long press, so the item-click listener does not also
				// open the edit screen.
				return true;
			}
		});
	}

	public void displayAlarms()
	{
		// Each call builds a fresh list and adapter, so the adapter's selection goes back to -1.
		mRecords = getData();
		mMyAlarmAdapter = new MyAlarmAdapter(mContext);
		lv_alarms.setAdapter(mMyAlarmAdapter);
	}

	/**
	 * Scans mRecords for the first map whose "_id" equals the given map's, using equals on the
	 * boxed values, and returns -1 when none matches. For ids 4, 7 and 9, a map with id 7 gives 1.
	 */
	private int getDataIndex(HashMap<String, Object> map)
	{
		int index = -1;

		for (int i = 0; i < mRecords.size(); i++)
		{
			if (mRecords.get(i).get("_id").equals(map.get("_id")))
			{
				index = i;
				break;
			}
		}

		return index;
	}

	private List<HashMap<String, Object>> getData()
	{
		// Only the current user's alarms are read.
		int r_user_id = mLocalUserDataService.mCurrentUser.getUserid();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		MedicineAlarmDB[] r_alarms = mMedicineAlarmDBHelper.readAlarms(r_user_id);
		
		for (int i = 0; i < r_alarms.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", r_alarms[i].get_id());
			map.put("userid", r_alarms[i].getUserid());
			map.put("tv_12", r_alarms[i].getWho());
			map.put("tv_22", r_alarms[i].getWhat());
			// The four reminder times are joined with ", ", so values A, B, C and D show as "A, B,
			// C, D".
			map.put("tv_32", new StringBuilder(String.valueOf(r_alarms[i].getWhen1()))
					.append(", ").append(r_alarms[i].getWhen2()).append(", ")
					.append(r_alarms[i].getWhen3()).append(", ")
					.append(r_alarms[i].getWhen4()).toString());
			// The flag is stored boxed, and getView reads it back through toString and
			// Boolean.valueOf.
			map.put("sw_1", r_alarms[i].isEnabled());
			list.add(map);
		}

		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case WeCareConstants.ALARM_UPDATE_REQUEST_CODE:
			case WeCareConstants.ALARM_ADD_REQUEST_CODE:
				// Any result other than RESULT_OK, such as a cancel, leaves the list as it is.
				switch (resultCode)
				{
					case Activity.RESULT_OK:
						displayAlarms();
						break;
				}
				break;
		}
	}

	/**
	 * Reads the outer mRecords directly instead of keeping its own copy, so every change to that
	 * list must be followed by notifyDataSetChanged.
	 */
	private class MyAlarmAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		/**
		 * Stays -1 until a tap or long press sets a position.
		 */
		private int selectedItem = -1;

		private Context mContext;

		private MyAlarmAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);

			mContext = context;
		}

		public void setSelectedItem(int selectedItem)
		{
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem()
		{
			return this.selectedItem;
		}

		@Override
		public int getCount()
		{
			return mRecords.size();// 返回数组的长度
		}

		@Override
		public Object getItem(int position)
		{
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are positions, so they shift after a row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The listener below captures this position, not the record itself.
			final int r_position = position;
			ViewHolder holder;

			// A new row view is inflated only when none is recycled. Its child views are looked up
			// once and kept in the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();

				// 用View的静态方法获取 LayoutInflater inflate()
				convertView = View.inflate(getApplicationContext(),
						R.layout.reminder_main_row, null);

				holder.ll_row = (LinearLayout) convertView.findViewById(R.id.ll_row);

				holder.tv_11 = (TextView) convertView.findViewById(R.id.tv_11);
				holder.tv_12 = (TextView) convertView.findViewById(R.id.tv_12);
				holder.tv_21 = (TextView) convertView.findViewById(R.id.tv_21);
				holder.tv_22 = (TextView) convertView.findViewById(R.id.tv_22);
				holder.tv_31 = (TextView) convertView.findViewById(R.id.tv_31);
				holder.tv_32 = (TextView) convertView.findViewById(R.id.tv_32);

				holder.sw_1 = (SwitchButton) convertView.findViewById(R.id.sw_1);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A new listener is attached on each bind, so a recycled row view acts on the record
			// at its current position and not on the one it showed first.
			holder.sw_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					HashMap<String, Object> r_map = mRecords
							.get(r_position);
					// The in-memory map is updated too, so a redrawn row keeps the new state
					// without a reload. The alarm is then read again from the database, saved with
					// the new flag, and scheduled or cancelled to match.
					r_map.put("sw_1", isChecked);

					int r_id = Integer.valueOf(mRecords
							.get(r_position).get("_id").toString());

					MedicineAlarmDB r_alarm = mMedicineAlarmDBHelper.readAlarm(r_id);

					r_alarm.setEnabled(isChecked);

					mMedicineAlarmDBHelper.updateAlarm(r_alarm);

					if (!isChecked)
						MyAlarmUtility.cancelAlarm(mContext, r_alarm);
					else
						MyAlarmUtility.setNextAlarm(mContext, r_alarm);
				}
			});

			// The theme is applied again on each bind because recycled views may carry the look of
			// an earlier bind.
			holder.ll_row
					.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

			holder.tv_11.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_12.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_21.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_22.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_31.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_32.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			holder.sw_1.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			// Only the second view of each label pair gets text from the record. The tv_11, tv_21
			// and tv_31 views are only recoloured.
			holder.tv_12.setText((String) mRecords.get(position).get("tv_12"));
			holder.tv_22.setText((String) mRecords.get(position).get("tv_22"));
			holder.tv_32.setText((String) mRecords.get(position).get("tv_32"));
			holder.sw_1.setTextLeft(getString(R.string.info_off));
			holder.sw_1.setTextRight(getString(R.string.info_on));
			holder.sw_1.setChecked(Boolean.valueOf(mRecords.get(position).get("sw_1")
					.toString()));

			return convertView;
		}
	}

	/**
	 * Holds the looked-up child views of one row, stored as that row view's tag.
	 */
	public final class ViewHolder
	{
		public LinearLayout ll_row;

		public TextView tv_11;
		public TextView tv_12;
		public TextView tv_21;
		public TextView tv_22;
		public TextView tv_31;
		public TextView tv_32;

		public SwitchButton sw_1;
	}
}

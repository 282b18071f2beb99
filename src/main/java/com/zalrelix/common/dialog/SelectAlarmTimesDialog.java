/*
 * Shows a dialog with four alarm-time slots and returns the edited slots through
 * SelectAlarmTimesDialogListener when Confirm is pressed. Each slot has a label, a row that opens
 * a 24-hour time picker and an icon that clears it. The constructor inflates the layout, records
 * the current time, binds the views and registers every handler on the builder. That lets the
 * buttons exist before show() builds the AlertDialog from the builder. setAlarmTimes supplies
 * mStringWhen, the array that the pickers, the clear icons and Confirm all read and write in
 * place.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrelix.R;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.TimeZone;

public class SelectAlarmTimesDialog implements View.OnClickListener {

	private static final String TAG_SelectAlarmTimesDialog = "ExportFileDialog";

	// 下面的变量保存创建时的年、月、日
	int yyyy;
	int mm;
	int dd;
	// 下面的变量保存创建时的小时、分钟，作为时间选择对话框的初始值
	int hourOfDay;
	int minute;

	private ImageView iv_1, iv_2, iv_3, iv_4;
	private TextView tv_1, tv_2, tv_3, tv_4;
	private LinearLayout ll_1, ll_2, ll_3, ll_4;

	private Context mContext;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mAlertDialog = null;

	/**
	 * Four slots, where index 0 to 3 matches rows 1 to 4, and an empty string means not set; while
	 * this is null, setContents writes no labels.
	 */
	private String[] mStringWhen = null;
	private SelectAlarmTimesDialogListener mListener;

	public interface SelectAlarmTimesDialogListener {
		public boolean selectedAlarmTimes(String[] strTimes);
	}

	public SelectAlarmTimesDialog(Context context,
			SelectAlarmTimesDialogListener listener) {
		this.mContext = context;
		this.mListener = listener;
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View vRemindTimeView = inflater.inflate(
				R.layout.dialog_select_alarmtime, null);

		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(R.string.info_reminder_when);
		mBuilder.setView(vRemindTimeView);

		Calendar c = Calendar.getInstance();
		// The calendar is switched to the GMT+8 zone before reading, so the picker's starting hour
		// follows that zone rather than the device's own.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		yyyy = c.get(Calendar.YEAR);
		// Calendar months run from 0, so one is added to get 1 to 12.
		mm = c.get(Calendar.MONTH) + 1;
		dd = c.get(Calendar.DAY_OF_MONTH);
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		// With no slots yet, the setContents call below only binds the views.
		mStringWhen = null;
		setContents(vRemindTimeView);
		setListeners();
	}

	public void show() {
		mAlertDialog = mBuilder.show();

		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();
		params.alpha = 1f;
		// Assigning flags replaces any flags the window had with FLAG_DIM_BEHIND alone, and the
		// dim amount of 0.25 darkens the screen behind by a quarter.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * The array is kept by reference, so picker and clear actions edit the caller's own array, and
	 * that same object goes to the listener on Confirm. It needs at least four non-null entries,
	 * because setContents calls isEmpty on indexes 0 to 3. The root view of ll_1 is used to bind
	 * the views again and refill the labels.
	 */
	public void setAlarmTimes(String[] strAlarmTimes){
		mStringWhen = strAlarmTimes;
		setContents(ll_1.getRootView());
	}

	/**
	 * Looks up the twelve views by id, and only when slots are present writes each slot's text (or
	 * the not-set string) and gives each row its pressed-state background.
	 */
	private void setContents(View view) {
		ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		tv_1 = (TextView) view.findViewById(R.id.tv_1);
		tv_2 = (TextView) view.findViewById(R.id.tv_2);
		tv_3 = (TextView) view.findViewById(R.id.tv_3);
		tv_4 = (TextView) view.findViewById(R.id.tv_4);
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);
		iv_4 = (ImageView) view.findViewById(R.id.iv_4);

		if (mStringWhen != null){
			if (mStringWhen[0].isEmpty()) {
				tv_1.setText(R.string.info_medicine_alarm_notset);
		    } else {
		    	tv_1.setText(mStringWhen[0]);
		    }
			if (mStringWhen[1].isEmpty()) {
				tv_2.setText(R.string.info_medicine_alarm_notset);
		    } else {
		    	tv_2.setText(mStringWhen[1]);
		    }
			if (mStringWhen[2].isEmpty()) {
				tv_3.setText(R.string.info_medicine_alarm_notset);
		    } else {
		    	tv_3.setText(mStringWhen[2]);
		    }
			if (mStringWhen[3].isEmpty()) {
				tv_4.setText(R.string.info_medicine_alarm_notset);
		    } else {
		    	tv_4.setText(mStringWhen[3]);
		    }
			ll_1.setBackground((mContext.getResources()).getDrawable(R.drawable.selector_linearlayout_noround_transparent_gainsboro));
			ll_2.setBackground((mContext.getResources()).getDrawable(R.drawable.selector_linearlayout_noround_transparent_gainsboro));
			ll_3.setBackground((mContext.getResources()).getDrawable(R.drawable.selector_linearlayout_noround_transparent_gainsboro));
			ll_4.setBackground((mContext.getResources()).getDrawable(R.drawable.selector_linearlayout_noround_transparent_gainsboro));
		}
	}

	private void setListeners() {
		mBuilder.setPositiveButton(R.string.info_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the listener runs, and the listener's boolean
						// result is ignored.
						dismiss();
						mListener.selectedAlarmTimes(mStringWhen);
					}
				});
		mBuilder.setNegativeButton(R.string.info_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		// A new TimePickerDialog is created on each tap in 24-hour mode, and the callback object
		// passed to it decides which slot is written.
		ll_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接创建一个时间选择对话框
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						mContext, new MyTimePickerDialog1(), hourOfDay,
						minute, true);
				timePickerDialog.show();
			}
		});
		ll_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接创建一个时间选择对话框
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						mContext, new MyTimePickerDialog2(), hourOfDay,
						minute, true);
				timePickerDialog.show();
			}
		});
		ll_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						mContext, new MyTimePickerDialog3(), hourOfDay,
						minute, true);
				timePickerDialog.show();
			}
		});
		ll_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						mContext, new MyTimePickerDialog4(), hourOfDay,
						minute, true);
				timePickerDialog.show();
			}
		});
		iv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing stores an empty string, which setContents shows as not set.
				mStringWhen[0] = "";
				tv_1.setText(R.string.info_medicine_alarm_notset);
			}
		});
		iv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStringWhen[1] = "";
				tv_2.setText(R.string.info_medicine_alarm_notset);
			}
		});
		iv_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStringWhen[2] = "";
				tv_3.setText(R.string.info_medicine_alarm_notset);
			}
		});
		iv_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStringWhen[3] = "";
				tv_4.setText(R.string.info_medicine_alarm_notset);
			}
		});
	}

	/**
	 * Formats the chosen hour and minute through MyTimeUtility into slot 0 and shows that text on
	 * the first label. The other three classes do the same for slots 1 to 3.
	 */
	public class MyTimePickerDialog1 implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStringWhen[0] = MyTimeUtility.hhmmToString(hourOfDay, minute);
			tv_1.setText(mStringWhen[0]);
		}
	}

	public class MyTimePickerDialog2 implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStringWhen[1] = MyTimeUtility.hhmmToString(hourOfDay, minute);
			tv_2.setText(mStringWhen[1]);
		}
	}

	public class MyTimePickerDialog3 implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStringWhen[2] = MyTimeUtility.hhmmToString(hourOfDay, minute);
			tv_3.setText(mStringWhen[2]);
		}
	}

	public class MyTimePickerDialog4 implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStringWhen[3] = MyTimeUtility.hhmmToString(hourOfDay, minute);
			tv_4.setText(mStringWhen[3]);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Relies on show() having already created mAlertDialog.
	 */
	public void dismiss() {
		mAlertDialog.dismiss();
	}
}

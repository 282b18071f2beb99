/*
 * Lets the current user edit stored time settings: four daily times (breakfast, lunch, dinner,
 * sleep), the first day of the week, and menstruation duration and cycle lengths. Each change is
 * saved as soon as it is picked. onCreate loads the user's config into the shared
 * mLocalUserDataService.mPersonalConfig, or builds a new one if none is stored. setContents fills
 * the views from that object, and setListeners parses the four stored times into the hh/mm fields
 * and attaches click handlers. Each dialog callback shows the new value in blue, writes it into
 * the shared config and persists the whole object with updatePersonalConfig.
 */
package com.zalrelix.function.configuration;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.PersonalConfigDB;
import com.zalrelix.common.dialog.SelectNumberDialog;
import com.zalrelix.common.util.MyTimeUtility;

/**
 * 修改时间相关的配置
 */
public class ChangeTimeConfigActivity extends WeCareBaseActivity
{
	/**
	 * Tag used for this screen's debug log output.
	 */
	private static String TAG_ChangeTimeConfigActivity = "ChangeTimeConfigActivity";
	
	private Resources resource;	
	/**
	 * Color lists read once in onCreate; csl_blue is applied to a label after the user changes its
	 * value.
	 */
	private ColorStateList csl_black;
	private ColorStateList csl_darkgrey;
	private ColorStateList csl_blue;
	
	/**
	 * Weekday names from R.array.day_strings. Their array order defines the stored start-weekday
	 * number, because both the label lookup and the list dialog use the array index.
	 */
	private String[] mWeekDayStrings;
	
	private LinearLayout ll_timeperiod_breakfest;	
	private LinearLayout ll_timeperiod_lunch;
	private LinearLayout ll_timeperiod_dinner;
	private LinearLayout ll_timeperiod_sleep;	
	private TextView tv_timeperiod_breakfest;
	private TextView tv_timeperiod_lunch;
	private TextView tv_timeperiod_dinner;
	private TextView tv_timeperiod_sleep;
	
	/**
	 * Last known hour and minute for breakfast (1), lunch (2), dinner (3) and sleep (4). They are
	 * parsed in setListeners and overwritten by each picker callback, so reopening a picker starts
	 * at the last chosen time.
	 */
	private int hh1;
	private int mm1;
	private int hh2;
	private int mm2;
	private int hh3;
	private int mm3;
	private int hh4;
	private int mm4;
	
	private LinearLayout ll_start_weekday;
	private TextView tv_start_weekday;
	
	/**
	 * ll_3 is shown or hidden by the menstruation flag; ll_31 and ll_32 open the duration and
	 * cycle pickers, whose values tv_31 and tv_32 display.
	 */
	private LinearLayout ll_3;	
	private LinearLayout ll_31;	
	private LinearLayout ll_32;	
	private TextView tv_31;
	private TextView tv_32;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chg_timepconfig_frame);
		
		// Reloads from the database on every create, replacing whatever config object the shared
		// service held, so the screen starts from stored state.
		mLocalUserDataService.mPersonalConfig = mLocalUserDataService.mPersonalConfigDBHelper
				.readPersonalConfig(mLocalUserDataService.mCurrentUser.getUserid());
		
		// No stored record for this user: start from a new PersonalConfigDB carrying the current
		// user's id, so later saves have a user to go with.
		if (mLocalUserDataService.mPersonalConfig == null)
		{
			mLocalUserDataService.mPersonalConfig = new PersonalConfigDB();
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
		}
		
		resource = getBaseContext().getResources();
		csl_darkgrey = resource.getColorStateList(R.color.darkgrey);	
		csl_black = resource.getColorStateList(R.color.black);	
		csl_blue = resource.getColorStateList(R.color.blue);
		
		mWeekDayStrings =this.getResources().getStringArray(R.array.day_strings);
		
		return;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d( TAG_ChangeTimeConfigActivity, "-----onStart");
		
		setTitle(R.string.config_define_timeperiod, false, false);
	}
	
	@Override
	public void setContents()
	{
		super.setContents();

		ll_timeperiod_breakfest = (LinearLayout) findViewById(R.id.ll_timeperiod_breakfest);
		ll_timeperiod_lunch = (LinearLayout) findViewById(R.id.ll_timeperiod_lunch);
		ll_timeperiod_dinner = (LinearLayout) findViewById(R.id.ll_timeperiod_dinner);		
		ll_timeperiod_sleep = (LinearLayout) findViewById(R.id.ll_timeperiod_sleep);
		
		tv_timeperiod_breakfest = (TextView) findViewById(R.id.tv_timeperiod_breakfest);
		// Stored time strings are shown as they are; setListeners parses these same strings into
		// hours and minutes.
		tv_timeperiod_breakfest.setText(mLocalUserDataService.mPersonalConfig.getStr_breakfest());
		tv_timeperiod_lunch=(TextView) findViewById(R.id.tv_timeperiod_lunch);
		tv_timeperiod_lunch.setText(mLocalUserDataService.mPersonalConfig.getStr_lunch());	
		tv_timeperiod_dinner=(TextView) findViewById(R.id.tv_timeperiod_dinner);
		tv_timeperiod_dinner.setText(mLocalUserDataService.mPersonalConfig.getStr_dinner());	
		tv_timeperiod_sleep=(TextView) findViewById(R.id.tv_timeperiod_sleep);
		tv_timeperiod_sleep.setText(mLocalUserDataService.mPersonalConfig.getStr_sleep());	
		
		ll_start_weekday = (LinearLayout) findViewById(R.id.ll_start_weekday);
		tv_start_weekday=(TextView) findViewById(R.id.tv_start_weekday);
		// The stored start weekday is used directly as an array index, so it must lie in 0 to
		// length minus 1 of mWeekDayStrings or this throws ArrayIndexOutOfBoundsException.
		tv_start_weekday.setText(mWeekDayStrings[mLocalUserDataService.mPersonalConfig.getStart_weekday()]);	
		
		ll_3=(LinearLayout) findViewById(R.id.ll_3);
		ll_31=(LinearLayout) findViewById(R.id.ll_31);
		ll_32=(LinearLayout) findViewById(R.id.ll_32);
		
		tv_31=(TextView) findViewById(R.id.tv_31);
		tv_32=(TextView) findViewById(R.id.tv_32);
		
		// Initial values are drawn in black and switch to blue only after a dialog change. The
		// text is the number followed by the day-unit string, for example 5 plus the unit.
		tv_31.setTextColor(getResources().getColor(R.color.black));
		tv_31.setText(String.valueOf(mLocalUserDataService.mPersonalConfig
				.getMenstruation_mduration()) + getString(R.string.info_txt_dayunit));
		tv_32.setTextColor(getResources().getColor(R.color.black));
		tv_32.setText(String.valueOf(mLocalUserDataService.mPersonalConfig
				.getMenstruation_cycle()) + getString(R.string.info_txt_dayunit));
		
		// Every editable row gets the current theme's selector drawable as its background.
		ll_start_weekday.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_timeperiod_breakfest.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_timeperiod_lunch.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_timeperiod_dinner.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_timeperiod_sleep.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_31.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_32.setBackground(getResources()
				.getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		
		//According to "flag_menstruation"
		if (mLocalUserDataService.mPersonalConfig.isFlag_menstruation())
		{
			ll_3.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE hides the menstruation rows but keeps their space in the layout, unlike
			// GONE.
			ll_3.setVisibility(View.INVISIBLE);
		}

		return;
	}
	
	@Override
	public void setListeners()
	{
		super.setListeners();
		
		
		// The stored string must be two integers joined by a colon: "07:30" splits into ["07",
		// "30"], giving hh1 = 7 and mm1 = 30. A string without a colon leaves temp1 with one
		// element and temp1[1] throws; non-numeric parts throw NumberFormatException.
		String[] temp1=mLocalUserDataService.mPersonalConfig.getStr_breakfest().split(":");
		hh1 = Integer.parseInt(temp1[0]);
		mm1 = Integer.parseInt(temp1[1]);	
		
		// The picker opens at hh1:mm1, set here and again by each change. The true argument
		// selects 24-hour mode.
		ll_timeperiod_breakfest.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{	
				/* 创建并显示时间选择对话框 */
				TimePickerDialog timePickerDialog1 = new TimePickerDialog(
						ChangeTimeConfigActivity.this, new MyTimePickerDialog1(), hh1, mm1, true);
				// A new dialog is built on each click, so it always reads the current hh1/mm1
				// rather than values captured at setup.
				timePickerDialog1.show();
				
				return;
			}
		});	
		
		// Same colon-split parsing for lunch; the same format rules and failure cases apply.
		String[] temp2=mLocalUserDataService.mPersonalConfig.getStr_lunch().split(":");
		hh2 = Integer.parseInt(temp2[0]);
		mm2 = Integer.parseInt(temp2[1]);
		
		ll_timeperiod_lunch.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{	
				/* 创建并显示时间选择对话框 */
				TimePickerDialog timePickerDialog2 = new TimePickerDialog(
						ChangeTimeConfigActivity.this, new MyTimePickerDialog2(), hh2, mm2, true);
				timePickerDialog2.show();
				
				return;
			}
		});	

		// Same parsing for dinner.
		String[] temp3=mLocalUserDataService.mPersonalConfig.getStr_dinner().split(":");
		hh3 = Integer.parseInt(temp3[0]);
		mm3 = Integer.parseInt(temp3[1]);
		
		ll_timeperiod_dinner.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{	
				/* 创建并显示时间选择对话框 */
				TimePickerDialog timePickerDialog3 = new TimePickerDialog(
						ChangeTimeConfigActivity.this, new MyTimePickerDialog3(), hh3, mm3, true);
				timePickerDialog3.show();
				
				return;
			}
		});	
		
		// Same parsing for sleep.
		String[] temp4=mLocalUserDataService.mPersonalConfig.getStr_sleep().split(":");
		hh4 = Integer.parseInt(temp4[0]);
		mm4 = Integer.parseInt(temp4[1]);
		
		ll_timeperiod_sleep.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{	
				/* 创建并显示时间选择对话框 */
				TimePickerDialog timePickerDialog4 = new TimePickerDialog(
						ChangeTimeConfigActivity.this, new MyTimePickerDialog4(), hh4, mm4, true);
				timePickerDialog4.show();
				
				return;
			}
		});	

		// Opens the weekday list dialog; the choice is saved inside selectStartWeekDay.
		ll_start_weekday.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{	
				selectStartWeekDay();
			}
		});	
		
		//--31经期天数
		ll_31.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Duration picker opened at the stored duration, with 1 and 10 passed as its
				// bounds.
				SelectNumberDialog mSelectNumberDialog = new SelectNumberDialog(
						mContext, R.style.style_dialog,
						R.string.info_txt_menstruation_mduration,
						mLocalUserDataService.mPersonalConfig
								.getMenstruation_mduration(), 1, 10,
						new SelectNumberDialog.SelectNumberDialogListener()
						{
							@Override
							public void getSelectedNumber(int number)
							{
								tv_31.setTextColor(getResources().getColor(
										R.color.blue));
								tv_31.setText(String.valueOf(number)
										+ ChangeTimeConfigActivity.this.getString(R.string.info_txt_dayunit));
								// Updates the in-memory value first, then saves the whole config
								// object, so any other fields already changed on it are written
								// too.
								mLocalUserDataService.mPersonalConfig
										.setMenstruation_mduration(number);
								
								mLocalUserDataService.mPersonalConfigDBHelper
										.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
							}
						});
				mSelectNumberDialog.show();
			}
		});

		//--32经期周期
		ll_32.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cycle picker opened at the stored cycle length, with 24 and 35 passed as its
				// bounds.
				SelectNumberDialog mSelectNumberDialog = new SelectNumberDialog(
						mContext, R.style.style_dialog,
						R.string.info_txt_menstruation_cycle,
						mLocalUserDataService.mPersonalConfig
								.getMenstruation_cycle(), 24, 35,
						new SelectNumberDialog.SelectNumberDialogListener()
						{
							@Override
							public void getSelectedNumber(int number)
							{
								// Same pattern as the duration picker: blue label, update the
								// shared config, then persist it.
								tv_32.setTextColor(getResources().getColor(
										R.color.blue));
								tv_32.setText(String.valueOf(number)
										+ ChangeTimeConfigActivity.this.getString(R.string.info_txt_dayunit));
								mLocalUserDataService.mPersonalConfig
										.setMenstruation_cycle(number);
								
								mLocalUserDataService.mPersonalConfigDBHelper
								.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
							}
						});

				mSelectNumberDialog.show();
			}
		});
		
		return;
	}
	
	private void selectStartWeekDay()
	{
		// Builds a single-choice list of weekday names; tapping an item applies and saves it
		// immediately.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// 创建AlertDialog
		builder.setTitle(R.string.info_start_weekday);
				
		builder.setItems(mWeekDayStrings, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				tv_start_weekday.setTextColor(csl_blue);
				tv_start_weekday.setText(mWeekDayStrings[which]);
				
				//保存数据库
				mLocalUserDataService.mPersonalConfig.setStart_weekday(which);
				// The user id is set again before each save, so the written record carries the
				// current user's id.
				mLocalUserDataService.mPersonalConfig
						.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
				mLocalUserDataService.mPersonalConfigDBHelper
						.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			}
		});
		
		// show() returns the dialog; a tap outside dismisses it without saving anything.
		builder.show().setCanceledOnTouchOutside(true);//touch outside to cancel		
		
		return;
	}

	/**
	 * Breakfast callback: shows the chosen time in blue, keeps it in hh1/mm1 for the next picker,
	 * and saves the label text as the breakfast string.
	 */
	public class MyTimePickerDialog1 implements TimePickerDialog.OnTimeSetListener
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			tv_timeperiod_breakfest.setTextColor(csl_blue);
			// The stored string comes from hhmmToString. setListeners splits it on ':' on the next
			// run, so that format must stay parseable that way.
			tv_timeperiod_breakfest.setText(MyTimeUtility.hhmmToString(hourOfDay, minute));
			hh1 = hourOfDay;
			mm1 = minute;
			
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
			// Saves the displayed label text rather than the raw numbers, so the stored form
			// always matches what the user sees.
			mLocalUserDataService.mPersonalConfig.setStr_breakfest(tv_timeperiod_breakfest.getText().toString());	
			mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			
			return;
		}
	}
	
	/**
	 * Lunch callback: the same steps as breakfast, using hh2/mm2 and the lunch string.
	 */
	public class MyTimePickerDialog2 implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			tv_timeperiod_lunch.setTextColor(csl_blue);
			tv_timeperiod_lunch.setText(MyTimeUtility.hhmmToString(hourOfDay, minute));
			hh2 = hourOfDay;
			mm2 = minute;
			
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
			mLocalUserDataService.mPersonalConfig.setStr_lunch(tv_timeperiod_lunch.getText().toString());	
			mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			
			return;
		}
	}
	
	/**
	 * Dinner callback: the same steps, using hh3/mm3 and the dinner string.
	 */
	public class MyTimePickerDialog3 implements TimePickerDialog.OnTimeSetListener
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			tv_timeperiod_dinner.setTextColor(csl_blue);
			tv_timeperiod_dinner.setText(MyTimeUtility.hhmmToString(hourOfDay, minute));
			hh3 = hourOfDay;
			mm3 = minute;
			
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
			mLocalUserDataService.mPersonalConfig.setStr_dinner(tv_timeperiod_dinner.getText().toString());	
			mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			
			return;
		}
	}
	
	/**
	 * Sleep callback: the same steps, using hh4/mm4 and the sleep string.
	 */
	public class MyTimePickerDialog4 implements TimePickerDialog.OnTimeSetListener
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			tv_timeperiod_sleep.setTextColor(csl_blue);
			tv_timeperiod_sleep.setText(MyTimeUtility.hhmmToString(hourOfDay, minute));
			hh4 = hourOfDay;
			mm4 = minute;
			
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());	
			mLocalUserDataService.mPersonalConfig.setStr_sleep(tv_timeperiod_sleep.getText().toString());	
			// Persists the full shared config, including any earlier edits made on this screen.
			mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			
			return;
		}
	}	
}

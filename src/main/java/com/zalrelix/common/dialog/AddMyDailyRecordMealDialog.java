/*
 * Shows a themed dialog where the user types a meal name and a volume, and reports both to a
 * caller-supplied listener. The platform runs onCreate on first show, which inflates the layout,
 * then finds the views and fills the unit label, and only then attaches click handlers, since
 * those need the views found just before. The unit index stays 0, so the label and the reported
 * unit are always the first entry of the meal-unit array.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelix.R;

public class AddMyDailyRecordMealDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private AddMyDailyRecordMealDialogListener listener;
	private String[] str_mealunit;
	/**
	 * Index into str_mealunit; nothing here moves it from 0, and it is the unit value the listener
	 * receives.
	 */
	private int r_mealunit;
	
	// view
	private EditText et_mealname;
	private EditText et_mealvolume;
	private TextView tv_mealunit;
	private TextView tv_ok;
	private TextView tv_cancel;
	
	public AddMyDailyRecordMealDialog(Context context, AddMyDailyRecordMealDialogListener listener) {
		super(context, R.style.style_dialog);
		this.context = context;
		this.listener = listener;
	}
	
	// constructor
	public AddMyDailyRecordMealDialog(Context context, int theme, AddMyDailyRecordMealDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomView();
		setContents();
        setListeners();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_mydailyrecord_meal, null);
		setContentView(mView);
	}

	public void setContents() {
		str_mealunit = context.getResources().getStringArray(R.array.mealunit_strings);
		r_mealunit = 0;
		
		et_mealname = (EditText) findViewById(R.id.et_mealname);
		et_mealvolume = (EditText) findViewById(R.id.et_mealvolume);
	    tv_mealunit = (TextView) findViewById(R.id.tv_mealunit);
	    tv_mealunit.setText(str_mealunit[r_mealunit]);
	    
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}
	
	public void setListeners() {
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String r_mealname;
				int r_mealvolume;
				
				r_mealname = et_mealname.getText().toString();
				// Empty volume text is ignored and the dialog stays open with no message; the name
				// is passed on as typed, even when empty.
				if (!et_mealvolume.getText().toString().isEmpty()) {
					// Text that does not parse as an int, including digits beyond the int range,
					// makes Integer.valueOf throw NumberFormatException, which nothing here
					// catches.
					r_mealvolume = Integer.valueOf(et_mealvolume.getText().toString());
					// Only a positive volume closes the dialog: "250" calls addMyDailyRecord(name,
					// 0, 250) and dismisses, while "0" leaves it open.
					if (r_mealvolume > 0) {
						listener.addMyDailyRecord(r_mealname, r_mealunit, r_mealvolume);
						dismiss();
					}
				}
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
    
	}
	
	public interface AddMyDailyRecordMealDialogListener {
		void addMyDailyRecord(String r_mealname, int r_mealunit, int r_mealvolume);
	}

}

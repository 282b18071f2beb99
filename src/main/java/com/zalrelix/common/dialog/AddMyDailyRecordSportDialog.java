/*
 * Shows a themed dialog where the user picks a sport type from a spinner and enters a time, and
 * passes both to a caller-supplied listener. The platform runs onCreate on first show; it inflates
 * the layout, finds the views and fills the spinner before setListeners attaches handlers to those
 * same views. The unit index stays 0, so the label and the reported unit are always the first
 * entry of the sport-unit array.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelix.R;

public class AddMyDailyRecordSportDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private AddMyDailyRecordSportDialogListener listener;
	private String[] str_sporttype;
	private String[] str_sportunit;
	private int r_sportunit;
	
	// view
	private EditText et_sporttime;
	private TextView tv_sportunit;
	private Spinner spinner_sporttype;
	/**
	 * Adapter over the sport-type strings; getSelectedItem on the spinner returns one of these
	 * strings.
	 */
	private ArrayAdapter<String> aa_sporttype;
	private TextView tv_ok;
	private TextView tv_cancel;
	
	public AddMyDailyRecordSportDialog(Context context, AddMyDailyRecordSportDialogListener listener) {
		super(context, R.style.style_dialog);
		this.context = context;
		this.listener = listener;
	}
	
	// constructor
	public AddMyDailyRecordSportDialog(Context context, int theme, AddMyDailyRecordSportDialogListener listener) {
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
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_mydailyrecord_sport, null);
		setContentView(mView);
	}

	public void setContents() {
		str_sporttype = context.getResources().getStringArray(R.array.sporttype_strings);
		str_sportunit = context.getResources().getStringArray(R.array.sportunit_strings);
		r_sportunit = 0;
		aa_sporttype = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, str_sporttype);
		// The spinner starts on the first sport type.
		int r_sporttype = 0;
		
		et_sporttime = (EditText) findViewById(R.id.et_sporttime);
	    tv_sportunit = (TextView) findViewById(R.id.tv_sportunit);
	    tv_sportunit.setText(str_sportunit[r_sportunit]);
	    
	    spinner_sporttype = (Spinner) findViewById(R.id.spinner_sporttype);
        // The open drop-down uses the platform's stock drop-down row, while the closed spinner
        // uses simple_spinner_item given to the adapter.
        aa_sporttype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sporttype.setAdapter(aa_sporttype);
        spinner_sporttype.setSelection(r_sporttype);
	    
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}
	
	public void setListeners() {
		ItemSelectedListener itemSelectedListener = new ItemSelectedListener();
		spinner_sporttype.setOnItemSelectedListener(itemSelectedListener);
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i;
				String r_sporttype;
				int r_sporttime;
				
				i = (int) spinner_sporttype.getSelectedItemId();
				// The type is reported as the displayed string from sporttype_strings, not as a
				// position.
				r_sporttype = (String) spinner_sporttype.getSelectedItem();
				
				// Empty time text is ignored and the dialog stays open without feedback.
				if (!et_sporttime.getText().toString().isEmpty()) {
					// Text that does not parse as an int, such as digits beyond the int range,
					// makes Integer.valueOf throw NumberFormatException, uncaught here.
					r_sporttime = Integer.valueOf(et_sporttime.getText().toString());
					// Only a positive time closes the dialog: "30" with the first type selected
					// reports (that type's string, 0, 30) and dismisses; "0" leaves it open.
					if (r_sporttime > 0) {
						listener.addMyDailyRecord(r_sporttype, r_sportunit, r_sporttime);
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
	
	// Spinner Selected Event Listener
	private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    @Override
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	
	    }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	public interface AddMyDailyRecordSportDialogListener {
		void addMyDailyRecord(String r_sporttype, int r_sportunit, int r_sporttime);
	}

}

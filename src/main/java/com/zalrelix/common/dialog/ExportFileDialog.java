/*
 * Builds an AlertDialog that shows a target folder and an export file name, lets the user choose
 * which records to export, and hands that choice back through a listener. The constructor inflates
 * the layout, fills the views and registers the buttons on the builder; show() must come next,
 * because it creates mAlertDialog and splits the given full path into folder and name, and
 * dismiss() works only after it. Each change of the radio selection sets the record type code and
 * replaces the shown name with one built from today's date, the current user's name and a label
 * for that type.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportFileDialog implements View.OnClickListener {
	private static final String TAG_ExportFileDialog = "ExportFileDialog";
	
	private Context mContext;
	private String str_file_fullname;
	
	/**
	 * Null until show() builds the dialog from mBuilder.
	 */
	private AlertDialog mAlertDialog = null;
	private AlertDialog.Builder mBuilder;
	
	// view objects
	private LinearLayout ll_filename;
	private TextView tv_filepath;
	private TextView tv_filename;
	private RadioGroup rg_export_type;
	
	// interface
	private ExportFileDialogListener mListener;
	
	private LocalUserDataService mLocalUserDataService;
	
	// data: 0 = all records, 1 = blood glucose, 5 = blood pressure
	private int m_record_type = 0;
	
	public interface ExportFileDialogListener {
		public void exportFile(int which_record_type, String str_filename); 
	}
	
	/**
	 * title is a string resource id; str_file_fullname supplies the name shown until the user
	 * changes the record type.
	 */
	public ExportFileDialog(Context context, int title, String str_file_fullname, ExportFileDialogListener listener) {
		mContext = context;
		mListener = listener;
		
		View layout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_export_file, null);
		mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title);
		mBuilder.setView(layout);
		
		this.str_file_fullname = str_file_fullname;
		
		mLocalUserDataService = new LocalUserDataService(mContext);
		
		// Runs before setListeners, so the check(rb_3) inside it does not reach the radio listener
		// and the first name shown is the one taken from str_file_fullname.
		setContents(layout);
		
		// Buttons are set on the builder here because show() builds the dialog from the builder's
		// state at that moment.
		setListeners();
	}
	
	public void show() {
		mAlertDialog = mBuilder.show();
		
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		
		// path and filename
		int start = this.str_file_fullname.lastIndexOf("/");
		// Everything up to and including the last slash is the folder, the rest is the name:
		// "/sdcard/out/a.xls" gives "/sdcard/out/" and "a.xls"; with no slash start is -1, so the
		// folder is empty and the whole string is the name.
		tv_filepath.setText(this.str_file_fullname.substring(0, start + 1));
		tv_filename.setText(this.str_file_fullname.substring(start + 1));
		
		// Get device parameters
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Set layout parameters
		android.view.WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha = 1.0f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
	
	private void setContents(View v) {
		// get objects
		ll_filename = (LinearLayout) v.findViewById(R.id.ll_filename);
		tv_filepath = (TextView) v.findViewById(R.id.tv_filepath);
		tv_filename = (TextView) v.findViewById(R.id.tv_filename);
	    
        rg_export_type = (RadioGroup) v.findViewById(R.id.rg_export_type);
        RadioButton rb_1 = (RadioButton) v.findViewById(R.id.rb_1);
        RadioButton rb_2 = (RadioButton) v.findViewById(R.id.rb_2);
        RadioButton rb_3 = (RadioButton) v.findViewById(R.id.rb_3);

        rg_export_type.check(rb_3.getId());
        m_record_type = 0;
	}
	
	private void setListeners() {
		mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only the name text is passed, not the folder; AlertDialog closes itself after a
				// button click.
				mListener.exportFile(m_record_type, tv_filename.getText().toString());
			}
		});
		
		mBuilder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dismiss();
			}
		});
		
		rg_export_type.setOnCheckedChangeListener(listen);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Assigned as a field initializer, so it already exists when the constructor calls
	 * setListeners.
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int id = group.getCheckedRadioButtonId();
		    // rb_1 maps to 5, rb_2 to 1 and rb_3 to 0; any other id keeps the previous code, and
		    // the name is still regenerated.
		    switch (id) {
			case R.id.rb_1:
				m_record_type = 5;
				break;
			case R.id.rb_2:
				m_record_type = 1;
				break;
			case R.id.rb_3:
				m_record_type = 0;
				break;
			}
		    
		    String r_filename = getOutputFilename(m_record_type);
		    tv_filename.setText(r_filename);
		}
	};
	
	/**
	 * To generate XLS file name
	 */
	private String getOutputFilename(int type) {
		String r_filename;
		
		// Eight digits, year then month then day, taken when the selection changes.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
		String time = formatter.format(new Date()); 
		
		// Codes 0, 1 and 5 give date, "_", username, a type label and ".xls"; any other code puts
		// the username first, then "_" and the date.
		switch (type) {
		case 0:
			r_filename = time + "_" 
					+ mLocalUserDataService.mCurrentUser.getUsername()
					+ this.mContext.getString(R.string.info_records)
					+ ".xls";
			break;
		case 1:
			r_filename = time + "_"
					+ mLocalUserDataService.mCurrentUser.getUsername()
					+ this.mContext.getString(R.string.info_bloodglucose)
					+ ".xls";
			break;
		case 5:
			r_filename = time + "_" 
					+ mLocalUserDataService.mCurrentUser.getUsername() 
					+ this.mContext.getString(R.string.info_bloodpressure)
					+ ".xls";
			break;
		default:
			r_filename = mLocalUserDataService.mCurrentUser.getUsername() + "_" + time + ".xls";
			break;
		}
		
		return r_filename;
	}
	
	/**
	 * mAlertDialog is null until show(), so call this only after it.
	 */
	public void dismiss() {
		mAlertDialog.dismiss();
	}
}

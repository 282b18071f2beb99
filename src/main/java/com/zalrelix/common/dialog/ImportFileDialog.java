/*
 * Shows a themed dialog for choosing a file and a record type to import, and passes both to a
 * caller-supplied listener. onCreate runs on first show and inflates the layout, fills the views
 * and then attaches handlers, in that order. Tapping the file row opens MyFileManagerDialog at the
 * given folder; the path it returns replaces the "tbd" placeholder in mFileName, and until then OK
 * only shows a toast. The radio group keeps m_record_type in step with the checked button,
 * starting at 5 for rb_1.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;

public class ImportFileDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImportFileDialogListener listener;
	
	public static final int FILE_RESULT_CODE = 1;
	/**
	 * Folder shown in the dialog and used as the starting folder of the file picker.
	 */
	private String mFilePath;
	/**
	 * "tbd" stands for no file picked yet; OK compares against exactly this text.
	 */
	private String mFileName;
	
	// view objects
	private LinearLayout ll_filename;
	private TextView tv_filepath;
	private TextView tv_filename;
	private RadioGroup rg_import_type;
	private TextView tv_ok;
	private TextView tv_cancel;
	
	// data: 0 = all records, 1 = blood glucose, 5 = blood pressure
	private int m_record_type = 5;
	
	public ImportFileDialog(Context context, String str_filepath, ImportFileDialogListener listener) {
		super(context, R.style.style_dialog);
		this.context = context;
		this.listener = listener;
		this.mFilePath = str_filepath;
		this.mFileName = "tbd";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomView();
		setContents();
        setListeners();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import_file, null);
		setContentView(mView);
	}

	private void setContents() {
		// get objects
		ll_filename = (LinearLayout) findViewById(R.id.ll_filename);
		tv_filepath = (TextView) findViewById(R.id.tv_filepath);
		tv_filename = (TextView) findViewById(R.id.tv_filename);
		tv_filepath.setText(mFilePath);
		// The prompt reuses info_select_file, the same string the OK toast shows.
		tv_filename.setTextColor(context.getResources().getColor(R.color.blue));
		tv_filename.setText(context.getResources().getString(R.string.info_select_file));
	    
        rg_import_type = (RadioGroup) findViewById(R.id.rg_import_type);
        RadioButton rb_1 = (RadioButton) findViewById(R.id.rb_1);
        RadioButton rb_2 = (RadioButton) findViewById(R.id.rb_2);
        RadioButton rb_3 = (RadioButton) findViewById(R.id.rb_3);
        // Checked before setListeners attaches the radio listener, so the matching code is set
        // directly on the next line.
        rg_import_type.check(rb_1.getId());
        m_record_type = 5;

        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}
	
	private void setListeners() {
		rg_import_type.setOnCheckedChangeListener(listen);
		
		tv_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String str_file_fullname;
				
				// Until the picker reports a file, OK shows a toast and does nothing else.
				if (mFileName.equals("tbd")) {
					Toast.makeText(context, context.getResources().getString(R.string.info_select_file), Toast.LENGTH_LONG).show();
				} else {
					// The file manager already gave the full path. The dialog is not dismissed
					// here.
					str_file_fullname = mFileName;
					listener.importFile(m_record_type, str_file_fullname);
				}
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ll_filename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFile(v);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
    
	}
	
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int id = group.getCheckedRadioButtonId();
		    // rb_1 maps to 5, rb_2 to 1 and rb_3 to 0; the default keeps the previous code, for
		    // example when the group reports no checked button (-1).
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
			default:
				break;
			}
		}
	};
	
	// start to select file on sd card
	private void selectFile(View v) {
		// A new picker is built on each tap, opened at mFilePath and titled with
		// info_copy_xlsfile; it reports the chosen path through selectedFile.
		MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(context, 
				R.style.style_dialog,
				R.string.info_copy_xlsfile, 
				mFilePath,
				new MyFileManagerDialog.MyFileManagerDialogListener() {
					@Override
					public void selectedFile(String filename) {
						// The picked file's full path is stored and passed on as is on OK.
						mFileName = filename;
						tv_filename.setTextColor(context.getResources().getColor(R.color.blue));
						tv_filename.setText(filename);
					}
				});
		mMyFileManagerDialog.show();
	}
	
	/**
	 * Receives the record type code (0, 1 or 5) and the path picked in the file manager.
	 */
	public interface ImportFileDialogListener {
		public void importFile(int whichRecordType, String fullPathFileName);
	}

}

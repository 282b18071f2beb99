/*
 * Lets the user pick a file from the debug folder and decrypt it with DESUtility, showing the
 * outcome in a scrolling text view. setContents binds and styles the two views, and setListeners
 * then attaches a click handler to tv_11 that opens MyFileManagerDialog. The dialog's selectedFile
 * callback runs the decryption and writes either a success line or the exception message into
 * tv_2.
 */
package com.zalrelix.function.engineering;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.util.DESUtility;
import com.zalrelix.common.util.MyFileUtility;

public class MyDecryptFileActivity extends WeCareBaseActivity{
	private static String TAG_MyDecryptDBGFile = "MyDecryptFileActivity";
	
	private TextView tv_11, tv_2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decrypt_file_frame);
	}
	
    @Override    
    protected void onStart() 
    { 
    	super.onStart();
		setTitle(R.string.info_txt_read_configfile, false, false);
    }
    
	@Override
	public void setContents(){
		super.setContents();
		
		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		// The scrolling movement method lets long error messages scroll inside the view, and
		// turning off scrollbar fading keeps the scrollbar visible.
		tv_2.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_2.setScrollbarFadingEnabled(false);
		
	    int bgcolor = this.getResources().getColor(R.color.black);
	    tv_2.setBackgroundColor(bgcolor);
	    
	    int textcolor_green = this.getResources().getColor(R.color.green);
	    tv_2.setTextColor(textcolor_green);
	}
  	
	@Override
	public void setListeners(){
		super.setListeners();
		// This relies on setContents having already assigned tv_11; if it ran first, tv_11 would
		// still be null here.
		tv_11.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext, R.style.style_dialog,
		    			R.string.info_debugfile,
		    			MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_DEBUG),
		    			new MyFileManagerDialog.MyFileManagerDialogListener() {
							@Override
							public void selectedFile(String filename) {
								// The output name is whatever parseFileNameNoExt returns with
								// ".zip" appended, so decrypting an input file writes a second
								// file next to it.
								String tmp_decrypted_file = MyFileUtility.parseFileNameNoExt(filename) + ".zip";
								DESUtility mDESCoder = new DESUtility("DES_KEY_PLACEHOLDER");
								try {
									// Any exception from the decryption is caught below and its
									// message is shown in tv_2 instead, so a failed decrypt does
									// not close the activity.
									mDESCoder.decryptBinaryFile(filename, tmp_decrypted_file);
									tv_2.setText("SUCCESS: Debug File Decrypted");	
								} catch (Exception e) {
									e.printStackTrace();
									tv_2.setText("Decryption ERROR, " + e.getMessage());
								}
								return;
							}
		    			}
		    			);
		    	mMyFileManagerDialog.show();	

			}});
	}
	
	@Override  
	public void onBackPressed() {
		// Going back always reports RESULT_CANCELED with the launching intent to the caller, then
		// closes the screen.
		setResult(RESULT_CANCELED, getIntent());
		finish();
    }
}

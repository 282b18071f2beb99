/*
 * Shows an AlertDialog with a title, a message and one button that just closes it. The constructor
 * fills the builder and show() creates the dialog, so dismiss() works only after show(). Fields
 * are protected and open to subclasses.
 */
package com.zalrelix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelix.R;

public class MyMessageDialog {
	
	protected final Context mContext;
	
	protected AlertDialog mAlertDialog = null;
	protected AlertDialog.Builder mBuilder;
	
	// view objects
	protected View mLayout;
	
	public MyMessageDialog(Context context, int viewresid, int title, String prompt) {
		mContext = context;
		
		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		mLayout = ((FragmentActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_message, null);
		mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title);
		mBuilder.setView(mLayout);
		
		TextView tv_message = (TextView) mLayout.findViewById(R.id.tv_message);
		tv_message.setText(prompt);
		
		// The single button, labelled from info_gochar, only dismisses; nothing is reported back
		// to the caller.
		mBuilder.setPositiveButton(R.string.info_gochar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mAlertDialog.dismiss();
			}
		});
	}
	
	public void show() {
		mAlertDialog = mBuilder.show();
		
		mAlertDialog.setCanceledOnTouchOutside(true);

		// Get device parameters
		DisplayMetrics dm = new DisplayMetrics();
		((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Set layout parameters
		android.view.WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha = 1.0f;
		// Assigning flags replaces existing window flags with just the dim flag; dimAmount 0.25
		// darkens the background by a quarter.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * mAlertDialog is null until show(), so call this only afterwards.
	 */
	public void dismiss() {
		mAlertDialog.dismiss();
	}
}

/*
 * Wraps an AlertDialog with a title, a message and confirm and cancel buttons, and reports which
 * button closed it through a listener. The constructor prepares the builder; show() creates
 * mAlertDialog, which both button handlers dismiss before calling onClose. The context must be a
 * FragmentActivity, because the constructor and show() both cast it to one.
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

public class MyAlertDialog {
	
	private final Context mContext;
	
	private AlertDialog mAlertDialog = null;
	private AlertDialog.Builder mBuilder;
	
	// view objects
	private View mLayout;
	
	// interface
	private MyAlertDialogListener mListener;
	
	public interface MyAlertDialogListener {
		// pre "which": when click confirm button(which = -1) or cancel button(which = 0)
		public void onClose(int which);
	}
	
	public MyAlertDialog(Context context, int viewresid, int title, String prompt, MyAlertDialogListener listener) {
		mContext = context;
		mListener = listener;
		
		mLayout = ((FragmentActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_myalert, null);
		mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title);
		mBuilder.setView(mLayout);
		
		TextView tv_message = (TextView) mLayout.findViewById(R.id.tv_message);
		tv_message.setText(prompt);
		
		mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Dismissing first means the listener runs with the dialog already closed.
				mAlertDialog.dismiss();
				mListener.onClose(DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		mBuilder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mAlertDialog.dismiss();
				// Cancel reports plain 0 rather than DialogInterface.BUTTON_NEGATIVE, so callers
				// must test for 0.
				mListener.onClose(0);
			}
		});
	}
	
	public void show() {
		mAlertDialog = mBuilder.show();
		
		// Closing by a touch outside does not call onClose, since no cancel listener is set.
		mAlertDialog.setCanceledOnTouchOutside(true);

		// Get device parameters
		DisplayMetrics dm = new DisplayMetrics();
		((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Set layout parameters
		android.view.WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		// Fully opaque window over a background dimmed by a quarter; assigning flags replaces the
		// window's existing flags with just the dim flag.
		params.alpha = 1.0f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
}

/*
 * Shows a small themed progress dialog with a changeable message and tells an optional listener
 * when it closes. The message view exists only after onCreate, which the platform runs on first
 * show, so showMessage calls made earlier are dropped silently. A cancel from a touch outside also
 * reaches the overridden dismiss, since the platform's Dialog.cancel calls dismiss.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.R;

public class MyProgressingDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private MyProgressingDialogListener listener;
	
	private TextView tv_message;
	
	public MyProgressingDialog(Context context) {
		super(context, R.style.MyProgressingDialogTheme);
		this.context = context;
		// With no listener, dismiss only closes the dialog.
		this.listener = null;
	}
	
	public MyProgressingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.listener = null;
	}
	
	public MyProgressingDialog(Context context, MyProgressingDialogListener listener) {
		super(context, R.style.MyProgressingDialogTheme);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myprogressingdialog);
		setCanceledOnTouchOutside(true);
		tv_message = (TextView) findViewById(R.id.tv_message);
	}
	
	public void showMessage(int resid) {
		if (tv_message != null) {
			// Resource messages are set to size 18 in scaled pixels; the String variant keeps the
			// current size.
			tv_message.setTextSize(18);
			tv_message.setText(resid);
		}
	}
	
	public void showMessage(String message) {
		if (tv_message != null) {
			tv_message.setText(message);
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// Runs after super.dismiss, so the listener sees the dialog already closed.
		if (listener != null) {
			listener.onDismiss();
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	public interface MyProgressingDialogListener {
		void onDismiss();
	}

}

/*
 * A number picker for values 0 to 99, built from two wheels, one for the ones digit and one for
 * the tens digit. The constructor builds the AlertDialog, seeds the wheels from the starting
 * number and wires a shared selection listener. That listener keeps mSelectedNumber in step with
 * both wheels. show() must be called to create mAlertDialog, which the confirm handler dismisses.
 * On confirm, the value is checked against optional bounds and either passed to the listener or
 * reported in a toast.
 */
package com.zalrelix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.util.MyWeelViewUtility;
import com.zalrelix.common.widgets.wheelview.TosAdapterView;
import com.zalrelix.common.widgets.wheelview.TosGallery;
import com.zalrelix.common.widgets.wheelview.WheelView;

public class SelectNumberDialog implements View.OnClickListener {

	// dialog
	private int mSelectedNumber = 0;
	/**
	 * Assigned only in show(), so show() must run before the confirm button can dismiss through
	 * it.
	 */
	private AlertDialog mAlertDialog = null;
	private AlertDialog.Builder mBuilder = null;

	// weel view
	private WheelView wv_1 = null;
	private WheelView wv_2 = null;
	private final int[] mData = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

	// context
	private final Context mContext;
	private final SelectNumberDialogListener mListener;

	// range limits
	private int mMin = 0;
	private int mMax = 0;

	public interface SelectNumberDialogListener {
		public void getSelectedNumber(int number);
	}

	/**
	 * 
	 * @param context
	 * @param theme
	 * @param id_title
	 * @param number
	 * @param min 	-1 is unlimited.
	 * @param max 	-1 is unlimited.
	 * @param listener
	 */
	public SelectNumberDialog(Context context, int theme, int id_title, int number, int min, int max, SelectNumberDialogListener listener) {
		mContext = context;
		mListener = listener;

		mSelectedNumber = number;
		mMin = min;
		mMax = max;

		// The context must be a FragmentActivity; this cast and the one in show() throw
		// ClassCastException otherwise.
		LayoutInflater controlInflater = ((FragmentActivity) mContext).getLayoutInflater();

		View dialogView = controlInflater.inflate(R.layout.dialog_select_number, null);

		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(id_title);
		mBuilder.setView(dialogView);

		wv_1 = (WheelView) dialogView.findViewById(R.id.wv_1);
		wv_2 = (WheelView) dialogView.findViewById(R.id.wv_2);

		wv_1.setScrollCycle(true);
		wv_2.setScrollCycle(true);

		wv_1.setAdapter(new NumberAdapter());
		wv_2.setAdapter(new NumberAdapter());

		// The ones digit goes to wv_1 and the tens digit to wv_2. For 47 the wheels go to 7 and 4,
		// and for 123 the hundreds digit is dropped, giving 3 and 2.
		wv_1.setSelection((mSelectedNumber % 10));
		wv_2.setSelection((mSelectedNumber / 10) % 10);

		wv_1.setOnItemSelectedListener(mItemSelectedListener);
		wv_2.setOnItemSelectedListener(mItemSelectedListener);

		mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				boolean isOutofRange = false;

				// Each bound is checked only when it is not -1; with mMin 10 and mMax -1, only
				// values below 10 count as out of range.
				if(mMin != -1) {
					if(mSelectedNumber < mMin)
						isOutofRange = true;
				}
				if(mMax != -1) {
					if(mSelectedNumber > mMax)
						isOutofRange = true;
				}

				// An in-range value dismisses the dialog and reaches the listener. An out-of-range
				// value only shows a toast, and the listener is not called.
				if(!isOutofRange) {
					mAlertDialog.dismiss();
					mListener.getSelectedNumber(mSelectedNumber);
				} else {
					// With value 60, mMin 10 and mMax 50, the message reads "60, " then the range
					// error text, then "(10 - 50)"; an unlimited bound is printed as -1.
					String r_msg = new StringBuilder()
					.append(mSelectedNumber)
					.append(", ")
					.append(mContext.getString(R.string.error_outofrange))
					.append("(").append(mMin).append(" - ").append(mMax).append(")")
					.toString();
					Toast.makeText(mContext, r_msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void show() {
		mAlertDialog = mBuilder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha = 1.0f;
		// The flags are assigned rather than OR-ed, so the window keeps only the dim-behind flag,
		// which darkens the screen behind it by 25 percent.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}

	private class NumberAdapter extends BaseAdapter{
		int mHeight = 50;

		public NumberAdapter() {
			mHeight = (int) MyWeelViewUtility.pixelToDp(mContext, mHeight);
		}

		@Override
		public int getCount() {
			return mData!=null ? mData.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtView = null;
            // New views are sized and styled once. A reused view keeps that styling, and only its
            // text is replaced below.
            if (convertView == null) {
                convertView = new TextView(mContext);

				TosGallery.LayoutParams params = new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				convertView.setLayoutParams(params);
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}
			String text = String.valueOf(mData[position]);
			if (txtView == null) {
				txtView = (TextView) convertView;
			}
			txtView.setText(text);
            return convertView;
		}
	}

	private TosAdapterView.OnItemSelectedListener mItemSelectedListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int pos1 = wv_1.getSelectedItemPosition();
			int pos2 = wv_2.getSelectedItemPosition();
			// Both wheels share this listener, so the value is rebuilt from both positions
			// whichever wheel moved; tens 4 and ones 7 give 47.
			mSelectedNumber = (pos2 * 10) + pos1;
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> arg0) {
		}
	};

	@Override
	public void onClick(View v) {

	}
}

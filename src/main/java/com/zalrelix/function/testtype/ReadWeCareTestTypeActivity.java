/*
 * Shows test-type records from a database helper in a list. The user can import a chosen file to
 * replace the records, tap a row to open its detail screen, or long-press a row to delete it after
 * confirming. onStart re-reads the record array and calls displayWeCareTestType, which turns the
 * array into mRecords maps and installs a fresh adapter. The adapter, the row listeners and the
 * delete dialog all index the shared mRecords list by position, and the delete dialog reads the
 * adapter's selectedItem.
 */
package com.zalrelix.function.testtype;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.WeCareTestTypeDB;
import com.zalrelix.common.db.WeCareTestTypeDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.util.MyFileUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadWeCareTestTypeActivity extends WeCareBaseActivity {
	private static String TAG_ReadWeCareTestTypeActivity = "ReadWeCareTestTypeActivity";

	private ListView lv_21;
	private MyAdaptor mAdaptor;

	private TextView tv_11;

	private WeCareTestTypeDBHelper mWeCareTestTypesDBHelper;
	/**
	 * Record array as returned by the helper; it may be null, and it is the only source getData1
	 * builds rows from.
	 */
	private WeCareTestTypeDB[] mWeCareTestTypes;
	private LinearLayout ll_1, ll_2;
	/**
	 * One map per row, keyed by column name, with the same order as the rows on screen, since
	 * every listener and the adapter look rows up by list position.
	 */
	private List<HashMap<String, Object>> mRecords;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wecaretesttype_read_frame);
	}

	/** Overrided functions **/
	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.info_wecaretesttype, false, false);
		mWeCareTestTypesDBHelper = new WeCareTestTypeDBHelper(mContext);
		// Re-read on every start, so coming back from the detail screen shows the current database
		// contents.
		mWeCareTestTypes = mWeCareTestTypesDBHelper.readWeCareTypes();
		displayWeCareTestType();
	}

	@Override
	public void setContents() {
		super.setContents();
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		tv_11 = (TextView) findViewById(R.id.tv_11);

		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		lv_21 = (ListView) findViewById(R.id.lv_21);// 查看控件

		// Main Layout
		tv_11.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_11.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		ll_2.setGravity(Gravity.TOP);
		ll_2.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaBackground));

	}

	@Override
	public void setListeners() {
		super.setListeners();
		tv_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read WeCareTestType files from SD Card
				MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(
						mContext, R.style.style_dialog, R.string.info_configfile,
						MyFileUtility.getFilePath(mContext,
								WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE),
						new MyFileManagerDialog.MyFileManagerDialogListener() {
							@Override
							public void selectedFile(String filename) {
								// On success readWeCareTestTypes has already replaced the array,
								// so only the rows and adapter need rebuilding.
								if (readWeCareTestTypes(filename)) {
									displayWeCareTestType();
								} else
									Toast.makeText(mContext,
											"Error in readWeCareTestTypes",
											Toast.LENGTH_SHORT).show();
							}
						});
				mMyFileManagerDialog.show();
			}
		});

		lv_21.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				// The position maps straight onto mRecords because the adapter serves mRecords in
				// order and uses the position as the item id.
				mBundle.putString("wecaretesttype_id", (String) mRecords.get(
						position).get("wecaretesttype_id"));
				Intent intent = new Intent();
				intent.putExtras(mBundle);
				intent.setClass(mContext, DisplayWeCareTestTypeActivity.class);
				startActivity(intent);
			}
		});

		lv_21.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long arg3) {

				// Records the long-pressed row; the dialog callback later reads this selection
				// instead of the captured position.
				if (mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}
				// Builds the confirmation text, e.g. id "T01" with names "A" and "B" gives "T01,
				// A(B)".
				String str_prompt = (String) (mRecords.get(position)
						.get("wecaretesttype_id"))
						+ ", "
						+ (mRecords.get(position).get("wecaretesttype_name_c")
								.toString())
						+ "("
						+ (mRecords.get(position).get("wecaretesttype_name_e")
								.toString()) + ")";
				MyAlertDialog mMyAlertDialog = new MyAlertDialog(mContext,
						R.style.style_dialog, R.string.info_delete, str_prompt,
						new MyAlertDialog.MyAlertDialogListener() {
							@Override
							public void onClose(int result) {
								switch (result) {
								case DialogInterface.BUTTON_POSITIVE:
									// The id is read before the row is removed, because removing
									// shifts later rows down one index.
									String r_wecaretesttype_id = (String) mRecords
											.get(mAdaptor.getSelectedItem())
											.get("wecaretesttype_id");
									// Removes by index, so with 5 rows and row 2 selected, 4 rows
									// remain and the old row 3 becomes row 2.
									mRecords.remove(mAdaptor
											.getSelectedItem());
									mAdaptor.notifyDataSetInvalidated();
									lv_21.invalidate();
									// The array is left unchanged here; it only reflects the
									// deletion after the next read from the helper in onStart.
									mWeCareTestTypesDBHelper
											.deleteWeCareTestType(r_wecaretesttype_id);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								default:
									break;
								}
							}
						});
				mMyAlertDialog.show();
				// Returning true consumes the long press, so the tap handler does not also open
				// the detail screen.
				return true;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Hands the launching intent back unchanged with RESULT_CANCELED before closing.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	/** Normal functions **/
	public boolean readWeCareTestTypes(String wecaretesttype_file) {
		if (mWeCareTestTypesDBHelper.importWeCareTestTypeDB(wecaretesttype_file)) {
			mWeCareTestTypes = mWeCareTestTypesDBHelper.readWeCareTypes();
			if (mWeCareTestTypes != null)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Each call creates a new adapter, which also resets the long-press selection to none.
	 */
	public void displayWeCareTestType() {
		mRecords = getData1();
		mAdaptor = new MyAdaptor(mContext);
		lv_21.setAdapter(mAdaptor);
	}

	/**
	 * Copies all seven columns into each map, though the rows show only the id and the two names.
	 */
	private List<HashMap<String, Object>> getData1() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		// A null or empty array gives an empty list, so the view shows no rows.
		if (mWeCareTestTypes != null) {
			for (int i = 0; i < mWeCareTestTypes.length; i++) {
				map = new HashMap<String, Object>();
				map.put("wecaretesttype_id", mWeCareTestTypes[i].wecaretesttype_id);
				map.put("wecaretesttype_name_c", mWeCareTestTypes[i].wecaretesttype_name_c);
				map.put("wecaretesttype_name_e", mWeCareTestTypes[i].wecaretesttype_name_e);
				map.put("field1", mWeCareTestTypes[i].field1);
				map.put("field2", mWeCareTestTypes[i].field2);
				map.put("field3", mWeCareTestTypes[i].field3);
				map.put("field4", mWeCareTestTypes[i].field4);
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Reads the outer mRecords on every call rather than keeping its own copy, so changes to that
	 * list show after a notify.
	 */
	private class MyAdaptor extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is selected, so the first long press on any row always counts as a
		 * change.
		 */
		private int selectedItem = -1;
		private Context mContext;

		private MyAdaptor(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 判断是否缓存
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.wecaretesttype_read_item, null);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.tv_11 = (TextView) convertView.findViewById(R.id.tv_11);
				
				holder.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_2);
				holder.tv_21 = (TextView) convertView.findViewById(R.id.tv_21);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Theme colours and backgrounds are set on every bind, so a recycled row never keeps
			// values from its earlier position.
			holder.ll_item.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			
			holder.tv_11.setTextColor(getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_11.setText((String) mRecords.get(position).get("wecaretesttype_id"));
			
			holder.tv_21.setTextColor(getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			// E.g. names "A" and "B" display as "A (B)", with a space, unlike the delete prompt.
			holder.tv_21.setText((String) mRecords.get(position).get("wecaretesttype_name_c")
					+ " (" + (String) mRecords.get(position).get("wecaretesttype_name_e")+ ")");
			return convertView;
		}
	}
	
	/**
	 * Holds a row's looked-up views; it is stored as the row view's tag.
	 */
	public final class ViewHolder {
		public LinearLayout ll_1;
		public TextView tv_11;
		public LinearLayout ll_2;
		public TextView tv_21;
		public LinearLayout ll_item;
	}

}

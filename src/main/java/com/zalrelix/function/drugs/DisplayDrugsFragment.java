/*
 * Shows the local drug catalog as an expandable list, with drug types as groups and their drugs as
 * children. Tapping a drug opens its detail screen, and long-pressing one offers to add it to the
 * current user's drugs. onStart creates the database helpers, refreshData reads types and then
 * each type's drugs into two parallel lists, and setAdapter binds them to the list.
 * Swipe-to-refresh asks the server for the next page of drugs after mIndex, stores them, adds any
 * missing type rows, and rebuilds the lists. setListeners uses swipe_refresh and elv_1, so it must
 * run after setContents has assigned them.
 */
package com.zalrelix.function.drugs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.DrugDB;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDB;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDrugsDB;
import com.zalrelix.common.db.MyDrugsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyAsyncHttpPost;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayDrugsFragment extends WeCareBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set to true once a fetched page holds fewer than DRUGSDB_SYNC_NUMBER drugs; after that,
	 * onRefresh only shows a notice and sends no request. Nothing here sets it back to false, so
	 * it lasts for the life of this fragment instance.
	 */
	private boolean isDrugsSyncDone = false;
	/**
	 * Page size sent to the server as "count". It is also used to spot the last page and as the
	 * divisor that turns a running row count into a drug type id.
	 */
	public final static int DRUGSDB_SYNC_NUMBER = 10;
	
	private AsyncHttpPostGetDrugs mAsyncHttpPostGetDrugs;
	/**
	 * Messages indexed by the server's result code and reloaded in each onStart; being static, the
	 * array is shared by every instance.
	 */
	private static String[] mJsonResultStrings;

	// UI
	private ExpandableListView elv_1;
	private SwipeRefreshLayout swipe_refresh;

	// DB
	private DrugTypeDBHelper mDrugTypeDBHelper;
	private DrugDBHelper mDrugsDBHelper;
	private MyDrugsDBHelper mMyDrugsDBHelper;

	// data source
	private ArrayList<HashMap<String, Object>> mFatherList;
	/**
	 * Entry i holds the drugs of group i in mFatherList, so both lists must keep the same length
	 * and order; the adapter finds children only by group position.
	 */
	private List<List<HashMap<String, Object>>> mChildList;

	// 数据适配器
	private AllAdpter mAdapter;

	/**
	 * Keys of the drug last tapped or long-pressed; the add-to-my-drugs dialog reads these fields
	 * when it closes.
	 */
	private int r_drugtypeid;
	private int r_drugid;
	private String drugname;

	private static String TAG_DisplayDrugsFragment = "DisplayDrugsFragment";

	/**
	 * First visible row and its pixel offset, saved when scrolling stops and reapplied in
	 * setAdapter after the adapter is rebound.
	 */
	private int mPositionInListView = 0;
	private int mTopOffset = 0;

	// 从Fragment 提供的创建方式，提供外部Activity创建
	public final static DisplayDrugsFragment newInstance(Bundle args) {
		Log.d(TAG_DisplayDrugsFragment, "----newInstance");

		DisplayDrugsFragment f = new DisplayDrugsFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Number of drugs fetched from the server so far; it is sent as "index" for the next page and
	 * grows by each page's length. It starts at 0 for each new instance.
	 */
	private int mIndex;

	public DisplayDrugsFragment() {
		Log.d(TAG_DisplayDrugsFragment, "----BPDisplay_ChartFragment()");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and its views are later looked up through the
		// activity in setContents.
		View view = inflater.inflate(R.layout.drugs_display_frame, null);
		Log.d(TAG_DisplayDrugsFragment, "----onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_DisplayDrugsFragment, "----onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_DisplayDrugsFragment, "----onStart");
		// 调用数据库函数,对data source获取数据
		mJsonResultStrings = getResources().getStringArray(R.array.json_result_strings);
		mDrugTypeDBHelper = new DrugTypeDBHelper(context);
		mDrugsDBHelper = new DrugDBHelper(context);
		mMyDrugsDBHelper = new MyDrugsDBHelper(context);

		mAsyncHttpPostGetDrugs = new AsyncHttpPostGetDrugs(context);

		refreshData();
		refreshDisplay();
	}

	@Override
	public void setContents() {
		super.setContents();
		// The lookup goes through the activity's view tree, so this fragment's layout must already
		// be attached when this runs.
		swipe_refresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh);
		// Takes color resource ids, which the refresh spinner cycles through.
		swipe_refresh.setColorScheme(R.color.deepskyblue, R.color.lightgreen, R.color.orange, R.color.red);
		elv_1 = (ExpandableListView) getActivity().findViewById(R.id.elv_1);

	}

	@Override
	public void setListeners() {
		super.setListeners();
		swipe_refresh.setOnRefreshListener(this);

		// 单击时触发事件
		elv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

		});

		// 单击二级列表,药品的事件响应
		elv_1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Intent intent = new Intent(context, DisplayDrugActivity.class);
				// The map keys here are the ones written by initChild.
				HashMap<String, Object> r_map = (HashMap<String, Object>) mAdapter.getChild(groupPosition,
						childPosition);
				r_drugtypeid = (Integer) r_map.get("drugtype_id");
				r_drugid = (Integer) r_map.get("drugid");
				drugname = (String) r_map.get("tv_drugname");

				// Placeholder rows from initChild carry -1 ids, so tapping the "no drugs" row
				// opens nothing, yet returning true still consumes the click.
				if (r_drugtypeid >= 0 && r_drugid >= 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("drugtype_id", r_drugtypeid);
					bundle.putInt("drugid", r_drugid);
					bundle.putString("tv_drugname", drugname);
					intent.putExtras(bundle);
					startActivity(intent);
				}

				return true;
			}
		});

		// 长按事件，加入到“我的药品”
		elv_1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// getPackedPositionType,确定长按是指对组还是指对子项.
				// getPackedPositionGroup,获取组ID, getPackedPositionChild,获取子项ID
				int groupPosition;
				int childPosition;
				// On an ExpandableListView, the id passed to a long press is a packed position
				// that encodes whether a group or a child was pressed. Group presses return false
				// so that other handling can still see them.
				int itemType = ExpandableListView.getPackedPositionType(arg3);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

					groupPosition = ExpandableListView.getPackedPositionGroup(arg3);
					childPosition = ExpandableListView.getPackedPositionChild(arg3);

					HashMap<String, Object> r_map = (HashMap<String, Object>) mAdapter.getChild(groupPosition,
							childPosition);
					r_drugtypeid = (Integer) r_map.get("drugtype_id");
					r_drugid = (Integer) r_map.get("drugid");
					drugname = (String) r_map.get("tv_drugname");

					if (r_drugtypeid >= 0 && r_drugid >= 0) {
						// The prompt reads as the name followed by the type and drug ids, for
						// example "name (3, 42)".
						String str_prompt = String.valueOf(drugname) + " (" + String.valueOf(r_drugtypeid) + ", "
								+ String.valueOf(r_drugid) + ")";

						MyAlertDialog mMyAlertDialog = new MyAlertDialog(context, R.style.style_dialog,
								R.string.str_dlg_title_add_to_mydrugs, str_prompt,
								new MyAlertDialog.MyAlertDialogListener() {

									@Override
									public void onClose(int result) {
										switch (result) {
										// Only the positive button writes to the database; any
										// other result closes the dialog without a change.
										case DialogInterface.BUTTON_POSITIVE:
											// 更新数据库
											MyDrugsDB r_mydurg = new MyDrugsDB();
											// The entry is stored under the id of the currently
											// signed-in user.
											r_mydurg.setMyDrugBox(mLocalUserDataService.mCurrentUser.getUserid(),
													r_drugtypeid, r_drugid);
											mMyDrugsDBHelper.updateMyDrugs(r_mydurg);
											break;
										default:
											break;
										}

									}
								});

						mMyAlertDialog.show();
					}

					return true;
				} else {
					return false;
				}

			}

		});

		// 滑动时触发
		elv_1.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with the first child's top at -20 and a top padding of 8,
					// mTopOffset becomes -28, which setSelectionFromTop later uses to restore the
					// same partial scroll.
					mPositionInListView = elv_1.getFirstVisiblePosition();
					View v = elv_1.getChildAt(0);
					mTopOffset = (v == null) ? 0 : (v.getTop() - elv_1.getPaddingTop());
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

		});
	}

	// 为data source准备数据
	private void refreshData() {
		// Fresh lists are built on every call, so an adapter that still holds the old references
		// has to be given the new ones through setAllAdpter.
		mFatherList = new ArrayList<HashMap<String, Object>>();
		mChildList = new ArrayList<List<HashMap<String, Object>>>();

		// 读取药品类型
		DrugTypeDB[] r_drugtypes = mDrugTypeDBHelper.readDrugType();

		// When no types are stored, both lists stay empty and the list shows no groups.
		if ((null != r_drugtypes) && r_drugtypes.length > 0) {

			for (int i = 0; i < r_drugtypes.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("drugtype_id", r_drugtypes[i].drugtype_id);
				map.put("drugtype_name", r_drugtypes[i].drugtype_name);
				mFatherList.add(map);
			}

			// mFatherList.size() equals r_drugtypes.length here, so i indexes both, and children
			// are added in the same order as groups.
			for (int i = 0; i < mFatherList.size(); i++) {
				initChild(r_drugtypes[i].drugtype_id);
			}
		}
	}

	// 读取药品列表
	private void initChild(int drugtype_id) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		DrugDB[] r_drugs = mDrugsDBHelper.readDrugs(drugtype_id);
		// A type with no drugs gets a single placeholder row with -1 ids and a "no drugs" label,
		// so every group has at least one child.
		if (r_drugs.length <= 0) {
			// 数据库无数据时，进行显示
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("drugtype_id", -1);
			map.put("drugid", -1);
			map.put("tv_drugname", getString(R.string.drugs_txt_nodrugs));
			list.add(map);
		} else {
			// 正常情况下逐条加入药品
			for (int i = 0; i < r_drugs.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("drugtype_id", r_drugs[i].getDrugtype_id());
				map.put("drugid", r_drugs[i].getDrugid());
				map.put("tv_drugname", r_drugs[i].getDrugname());
				list.add(map);
			}
		}

		mChildList.add(list);
	}

	// 为适配器设置数据
	private void setAdapter() {
		if (mAdapter == null) {
			// The adapter is created on the first call; later calls only swap its data lists.
			mAdapter = new AllAdpter(mFatherList, mChildList, context);
		} else {
			mAdapter.setAllAdpter(mFatherList, mChildList);
		}
		// Setting the adapter again resets expansion and scroll, which is why the first group is
		// expanded and the saved position reapplied after this call.
		elv_1.setAdapter(mAdapter);

		if (mFatherList.size() > 0) {
			elv_1.expandGroup(0);
		}

		// Scroll is restored when the saved position or offset is non-zero.
		if (mPositionInListView != 0 || mTopOffset != 0) {
			elv_1.setSelectionFromTop(mPositionInListView, mTopOffset);
		}
	}

	public void refreshDisplay() {
		setAdapter();
	}

	// 实现公共的扩展列表的Adapter
	private class AllAdpter extends BaseExpandableListAdapter {

		public List<HashMap<String, Object>> mFatherList;
		public List<List<HashMap<String, Object>>> mChildList;
		private int selectedGroupPosition;
		private int selectedChildPosition;

		private Context context;

		public AllAdpter(List<HashMap<String, Object>> faList, List<List<HashMap<String, Object>>> chList,
				Context context) {
			this.context = context;
			this.mFatherList = faList;
			this.mChildList = chList;
		}

		public void setAllAdpter(List<HashMap<String, Object>> faList, List<List<HashMap<String, Object>>> chList) {
			this.mFatherList = faList;
			this.mChildList = chList;
		}

		// 获取指定组位置、指定子列表项处的子列表项数据。
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChildList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within their group, and group ids are group positions.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// Each call inflates a fresh row instead of reusing convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.drugs_expand_list_item, null);

			LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);

			// The row background comes from the current user's theme selector.
			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

			// The label is the "tv_drugname" value, which for a placeholder row is the "no drugs"
			// text.
			tv_1.setText(mChildList.get(groupPosition).get(childPosition).get("tv_drugname").toString());

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mFatherList.get(groupPosition);
		}

		// 获取一共有多少个根列表项
		@Override
		public int getGroupCount() {
			return mFatherList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.drugs_expand_list, null);
			LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_1);

			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

			tv_1.setText(mFatherList.get(groupPosition).get("drugtype_name").toString());

			// The icon shown depends on whether the group is currently expanded.
			if (isExpanded) {
				iv_1.setImageResource(R.drawable.ic_action_expand);
			} else {
				iv_1.setImageResource(R.drawable.ic_action_collapse);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class AsyncHttpPostGetDrugs extends MyAsyncHttpPost {
		// 构造函数
		public AsyncHttpPostGetDrugs(Context context) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 自己建立的参数设置接口
		@Override
		public void setData(HashMap<String, String> data) {
			// mData is the inherited field that holds the form fields posted with the request.
			this.mData = data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				Log.i(MyHttpUtility.TAG_HTTPPOST, result);
				// Transport failures arrive as text prefixed with "error:"; they stop the spinner
				// and show a network error without any parsing.
				if (result.startsWith("error:")) {
					swipe_refresh.setRefreshing(false);
					Toast.makeText(context, R.string.error_network_error, Toast.LENGTH_LONG).show();
					return;
				}

				JSONObject jsonHttpResponse = new JSONObject(result);

				// A missing "code" or "msg" makes getInt or getString throw JSONException, which
				// the catch below handles.
				int r_code = jsonHttpResponse.getInt("code");
				String r_msg = jsonHttpResponse.getString("msg");
				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: code -> " + r_code);
				Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: msg -> " + r_msg);

				// When "data" is absent or JSON null, nothing is written, but the spinner still
				// stops and the code is still reported.
				if (!jsonHttpResponse.isNull("data")) {
					String r_data = jsonHttpResponse.getString("data");
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: data -> " + r_data);

					// Wrapping the value lets it be read back as an array: for example, "[{...}]"
					// becomes {"data": [{...}]}.
					String r_data1 = "{ \"data\": " + r_data + "}";
					JSONObject jsonData = new JSONObject(r_data1);

					JSONArray r_druglist = jsonData.getJSONArray("data");
					int length = r_druglist.length();

					// A short page means the server has no more drugs; for example, asking for 10
					// and getting 7 marks the sync as done.
					if (length < DRUGSDB_SYNC_NUMBER) {
						isDrugsSyncDone = true;
					}

					// mIndex is advanced before the loop, so the type ids below are computed from
					// the new total.
					mIndex += length;

					for (int i = 0; i < length; i++) {
						Log.d(MyHttpUtility.TAG_HTTPPOST, Integer.toString(i));
						JSONObject drugJson = r_druglist.getJSONObject(i);
						int drugid = drugJson.getInt("drugid");
						String drugname = drugJson.getString("drugname");
						String drugenglishname = drugJson.getString("drugenglishname");
						String productcode = drugJson.getString("productcode");
						String productenglishname = drugJson.getString("productenglishname");
						String drugcode = drugJson.getString("drugcode");
						String drugcodeinter = drugJson.getString("drugcodeinter");
						String barcode = drugJson.getString("barcode");
						String productname = drugJson.getString("productname");
						String productcodeinter = drugJson.getString("productcodeinter");
						String nickname = drugJson.getString("nickname");
						String abbrev = drugJson.getString("abbrev");
						String type = drugJson.getString("type");
						String description = drugJson.getString("description");
						String functionality = drugJson.getString("functionality");
						int cat1 = drugJson.getInt("cat1");
						int cat2 = drugJson.getInt("cat2");
						int cat3 = drugJson.getInt("cat3");

						// 写数据库：更新drugs
						DrugDB r_drug = new DrugDB();
						// Traced example: starting from mIndex 0, a page of 10 sets mIndex to 10,
						// and i from 0 to 9 gives 10 to 19, so every drug gets type 1. A later
						// page of 7 starting from mIndex 20 sets mIndex to 27 and gives 27 to 33,
						// so those drugs get types 2 and 3.
						r_drug.setDrugtype_id((mIndex + i) / DRUGSDB_SYNC_NUMBER);
						r_drug.setDrugid(drugid);
						r_drug.setDrugname(drugname);
						r_drug.setDrugenglishname(drugenglishname);
						r_drug.setProductcode(productcode);
						r_drug.setProductenglishname(productenglishname);
						r_drug.setDrugcode(drugcode);
						r_drug.setDrugcodeinter(drugcodeinter);
						r_drug.setBarcode(barcode);
						r_drug.setProductname(productname);
						r_drug.setProductcodeinter(productcodeinter);
						r_drug.setNickname(nickname);
						r_drug.setAbbrev(abbrev);
						r_drug.setType(type);
						r_drug.setDescription(description);
						r_drug.setFunctionality(functionality);
						r_drug.setCat1(cat1);
						r_drug.setCat2(cat2);
						r_drug.setCat3(cat3);

						mDrugsDBHelper.insertDrug(r_drug);

						// 更新药品类型，如果类型表中不存在，插入一行
						if (null == mDrugTypeDBHelper.readDrugType(r_drug.getDrugtype_id())) {
							DrugTypeDB r_drugtype = new DrugTypeDB();
							r_drugtype.drugtype_id = r_drug.getDrugtype_id();
							r_drugtype.drugtype_name = "drugtype:" + r_drug.getDrugtype_id() + ", drugtype unknown";
							mDrugTypeDBHelper.insertDrugType(r_drugtype);
						}
					}

					// 数据更新好了，刷新界面
					refreshData();
					mAdapter.setAllAdpter(mFatherList, mChildList);
					elv_1.setAdapter(mAdapter);

				}

				// This is also reached when "data" was null, so the spinner stops on every path
				// that does not throw.
				swipe_refresh.setRefreshing(false);

				// 打印消息
				switch (r_code) {
				// Code 0 is silent; any other code is used as an index into mJsonResultStrings to
				// choose the message.
				case 0:
					break;
				default:
					Toast.makeText(context, mJsonResultStrings[r_code], Toast.LENGTH_LONG).show();
					break;
				}

			} catch (JSONException e) {
				// On a parse failure the lists are still rebuilt from the database, so drugs
				// inserted before the failing entry appear, and the spinner stops.
				e.printStackTrace();
				refreshData();
				mAdapter.setAllAdpter(mFatherList, mChildList);
				elv_1.setAdapter(mAdapter);
				swipe_refresh.setRefreshing(false);
			}
		}
	}

	@Override
	public void onRefresh() {

		// The Runnable runs 2000 ms later on the looper of the thread that created this Handler,
		// the one that called onRefresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// 刷新前：判断是否已经同步完成，如果没有的话就从服务器进行下载
				if (isDrugsSyncDone) {
					// 激活消息提醒
					Toast.makeText(context, R.string.info_sync_done, Toast.LENGTH_LONG).show();
					swipe_refresh.setRefreshing(false);
				} else {
					// 从服务器下载数据同步缓存
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("action", "fetch");
					map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
					map.put("accesstoken", mLocalUserDataService.accesstoken);

					// Asks for the next DRUGSDB_SYNC_NUMBER drugs, starting after the mIndex drugs
					// already fetched.
					map.put("index", String.valueOf(mIndex));
					map.put("count", String.valueOf(DRUGSDB_SYNC_NUMBER));

					// A new task object is made for each request, replacing the one created in
					// onStart.
					mAsyncHttpPostGetDrugs = new AsyncHttpPostGetDrugs(context);
					mAsyncHttpPostGetDrugs.setData(map);
					mAsyncHttpPostGetDrugs.execute(WeCareConstants.URL_DRUG);
				}
			}
		}, 2000);
	}

}

/*
 * Shows a two-pane picker with body parts on the left and the symptoms of the highlighted part on
 * the right, under a tab bar of sex, age and profession filters. On start it builds the part list
 * from the male or female table in Constant, chosen by the stored sex, and highlights the part
 * whose index came in the intent. It then requests that part's symptoms. Each filter change or
 * part tap calls getLabData, whose reply reaches the Handler and refills the right list. Filter
 * choices live in static Constant fields, so they stay set while the process runs; tapping a
 * symptom opens SelectDiseaseSecondActivity, and any DiseaseMessageEvent posted on EventBus closes
 * this screen.
 */
package com.lansavo.app.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lansavo.app.R;
import com.lansavo.app.adapters.ConvertViewAdapter;
import com.lansavo.app.beans.DiseaseItemBean;
import com.lansavo.app.beans.DiseaseList;
import com.lansavo.app.beans.EventAgePro;
import com.lansavo.app.beans.LabTypeOne;
import com.lansavo.app.interfaces.ViewBuilderDelegate;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.DiseaseMessageEvent;
import com.lansavo.app.utools.HttpConnectionUtil;
import com.lansavo.app.utools.PrefrencesDataUtil;
import com.lansavo.app.utools.PublicUtils;
import com.lansavo.app.views.ExpandListView;
import com.lansavo.app.views.ExpandTabView;
import com.lansavo.app.views.HeadBar;
import com.lansavo.app.views.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiseaseSelectPartActivity extends AppCompatActivity {

	private ExpandTabView etv;
	/**
	 * Tab content views in tab order (sex 0, age 1, profession 2), filled by initVaule; getPositon
	 * matches against it by identity.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<HashMap<String, String>> sexMap;
	private ArrayList<HashMap<String, String>> ageMap;
	private ArrayList<HashMap<String, String>> professionMap;
	private ExpandListView sexListView;
	private ExpandListView professionListView;
	private ExpandListView ageListView;
	private HeadBar headBar;
	private ListView xListView1;
	private ListView xListView2;
	private String body;
	/**
	 * Left-pane parts, rebuilt from Constant.maleParts or femaleParts whenever initListener runs;
	 * mClickPosition indexes into it.
	 */
	private ArrayList<LabTypeOne> list;
	private ArrayList<LabTypeOne> listRight;
	private ConvertViewAdapter<LabTypeOne> fAdapter;
	private ConvertViewAdapter<DiseaseItemBean> sAdapter;
	private Context mContext;
	private PrefrencesDataUtil appDataSP;
	private EventAgePro param;
	private Dialog dialog;
	/**
	 * Part index passed in the intent under "position", 0 if absent; it picks both the first part
	 * requested and the row scrolled to.
	 */
	private int position;

	public static final int P_HEAD = 0;// 头部
	public static final int P_CHEST = 9;// 胸部
	public static final int P_BELLY = 10;// 腹部
	public static final int P_ARM = 13;// 上肢
	public static final int P_LEG = 14;// 下肢
	public static final int P_BASIN = 16;// 盆腔
	/**
	 * Points at the live screen from onCreate until this same instance is destroyed.
	 */
	public static DiseaseSelectPartActivity instance;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where HttpConnectionUtil delivers replies to getLabData;
			// both handled codes close the loading dialog first.
			switch (msg.what) {
				case 1002:
					if (dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(mContext, "系统开小差了，请联系客服人员。", Toast.LENGTH_SHORT).show();
					break;
				case 1004:
					String str = (String) msg.obj;
					if (dialog.isShowing())
						dialog.dismiss();
					DiseaseList data = null;
					// A malformed body or a null status throws inside this try and ends in the
					// same toast as a failed request.
					try {
						data = JSON.parseObject(str, DiseaseList.class);
						// Only a reply with arg1 equal to 2 and status "Ok" refills the symptom
						// list; any other reply just closes the dialog.
						if (msg.arg1 == 2) {
							if (data.getStatus().equals("Ok")) {
								initLabTypeData(data);
							}
						}
					} catch (Exception e) {
						Log.i("json", "解析出错了");
						Toast.makeText(mContext, "系统开小差了，请联系客服人员。", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	/**
	 * Row of list that is highlighted; starts at the intent's position, so with position 2 the
	 * third part is drawn white with its marker.
	 */
	private int mClickPosition = 0;
	/**
	 * Name of the last tapped symptom; it starts empty, so no checkmark shows until a tap.
	 */
	private String sClickPosition = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so other code reading instance sees this screen even during
		// setup.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_part);
		// The order matters: the filter maps must exist before initViews builds the tab lists,
		// findViews sets mContext before initData uses it, and initData creates list and both
		// adapters before setListener fills them.
		initViewData();
		findViews();
		initData();
		initViews();
		setListener();
		// Registration is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void findViews() {
		mContext = this;
		headBar = (HeadBar) findViewById(R.id.disease_part_head);
		etv = (ExpandTabView) findViewById(R.id.disease_part_expandtab_view);
		loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
		xListView1 = (ListView) findViewById(R.id.xListView1);
		xListView2 = (ListView) findViewById(R.id.xListView2);
	}

	private void initData() {
		// Both this field and mClickPosition start from the intent index; taps then move only
		// mClickPosition.
		position = getIntent().getIntExtra("position", 0);
		mClickPosition = position;
		appDataSP = new PrefrencesDataUtil(mContext);
		list = new ArrayList<>();
		listRight = new ArrayList<>();
		fAdapter = new ConvertViewAdapter<>(getLayoutInflater(), new LabTypeFirAdapter());
		sAdapter = new ConvertViewAdapter<>(getLayoutInflater(), new LabTypeSeAdapter());
		xListView2.setAdapter(sAdapter);
		// One dialog is reused for every request: getLabData shows it and the Handler dismisses
		// it.
		dialog = PublicUtils.showDialog(mContext, false);
	}

	/**
	 * Turns each two-row table in Constant (row 0 display names, row 1 ids) into a list of maps
	 * with "name" and "id" keys for ExpandListView; the loops are bounded by row 0's length.
	 */
	private void initViewData() {
		sexMap = new ArrayList<HashMap<String, String>>();
		for (int i = 0, l = Constant.sex[0].length; i < l; i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", Constant.sex[0][i]);
			m.put("id", Constant.sex[1][i]);
			sexMap.add(m);
		}
		ageMap = new ArrayList<HashMap<String, String>>();
		for (int i = 0, l = Constant.ages[0].length; i < l; i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", Constant.ages[0][i]);
			m.put("id", Constant.ages[1][i]);
			ageMap.add(m);
		}

		professionMap = new ArrayList<HashMap<String, String>>();
		for (int i = 0, l = Constant.pros[0].length; i < l; i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", Constant.pros[0][i]);
			m.put("id", Constant.pros[1][i]);
			professionMap.add(m);
		}
	}

	private void initViews() {
		headBar.setTitleTvString("选择主要症状");

		sexListView = new ExpandListView(mContext, sexMap);
		ageListView = new ExpandListView(mContext, ageMap);
		professionListView = new ExpandListView(mContext, professionMap);

		// Must run after the three ExpandListViews exist, since it registers them as tab contents.
		initVaule();

		sexListView.setOnSelectListener(new ExpandListView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(sexListView, showText, 3);
				// A repeat of the current sex does nothing; a new one is saved to the static
				// fields and to preferences under "selectsex", and the part table is rebuilt for
				// that sex.
				if (!Constant.sex_select.equals(distance)) {
					Constant.sex_select = distance;
					Constant.sex_select_index = showText;
					appDataSP.putStrValue("selectsex", showText);
					initListener(position);
					// Reloads the highlighted part, from the new sex's part table.
					getLabData(list.get(mClickPosition).getParentid(), Constant.sex_select, Constant.age, Constant.pro);
				}
			}
		});

		ageListView.setOnSelectListener(new ExpandListView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// Unlike sex, age and profession always trigger a new request, even if the same
				// entry is chosen again.
				onRefresh(ageListView, showText, 0);
				Constant.age = distance;
				Constant.age_index = showText;
				getLabData(list.get(mClickPosition).getParentid(), Constant.sex_select, Constant.age, Constant.pro);
			}
		});

		professionListView.setOnSelectListener(new ExpandListView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(professionListView, showText, 1);
				Constant.pro = distance;
				Constant.pro_index = showText;
				getLabData(list.get(mClickPosition).getParentid(), Constant.sex_select, Constant.age, Constant.pro);
			}
		});
		headBar.setBackBtnAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Closes the open dropdown, then renames its tab only when the text differs; a view not in
	 * mViewArray gives -1 and leaves titles alone.
	 */
	private void onRefresh(View view, String showText, int flag) {
		etv.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !etv.getTitle(position).equals(showText)) {
			if (flag == 0) {
				etv.setTitle(showText, position);
			} else if (flag == 1) {
				etv.setTitle(showText, position);
			} else {
				etv.setTitle(showText, position);
			}
		}

	}

	/**
	 * Compares references, not equals, so only the exact registered views match.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void initVaule() {
		mViewArray.add(sexListView);
		mViewArray.add(ageListView);
		mViewArray.add(professionListView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("性别");
		mTextArray.add("年龄");
		mTextArray.add("职业");
		etv.setValue(mTextArray, mViewArray);
		// Each tab shows the stored choice if there is one; otherwise sex falls back to entry 0,
		// age to entry 5 and profession to entry 6 of their name rows.
		if (Constant.sex_select_index != null) {
			etv.setTitle(Constant.sex_select_index, 0);
		} else {
			etv.setTitle(Constant.sex[0][0], 0);
		}

		if (Constant.age_index != null) {
			etv.setTitle(Constant.age_index, 1);
		} else {
			etv.setTitle(Constant.ages[0][5], 1);
		}

		if (Constant.pro_index != null) {
			etv.setTitle(Constant.pro_index, 2);
		} else {
			etv.setTitle(Constant.pros[0][6], 2);
		}

		// Preselects each dropdown's row by the stored id, so reopening the screen shows earlier
		// choices.
		sexListView.setmDistance(Constant.sex_select);
		sexListView.initDefaultSelect();

		ageListView.setmDistance(Constant.age);
		ageListView.initDefaultSelect();

		professionListView.setmDistance(Constant.pro);
		professionListView.initDefaultSelect();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back on key-down closes with RESULT_CANCELED, matching the header back button; the event
		// is then consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_CANCELED);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Chooses the part table from the stored sex id: empty or equal to the first sex id means
	 * male, anything else female. With position 2 and no sex chosen, body becomes
	 * Constant.maleParts[1][2] and the left list is rebuilt from maleParts.
	 */
	private void initListener(int position) {

		if (TextUtils.isEmpty(Constant.sex_select)) {// 没选择性别,默认男性
			body = Constant.maleParts[1][position];
			initMalePartInfos();
		} else if (Constant.sex[1][0].equals(Constant.sex_select)) {// 已经选择，而且选择了男性
			body = Constant.maleParts[1][position];
			initMalePartInfos();
		} else {// 选择了女性
			body = Constant.femaleParts[1][position];
			initFemalePartInfos();
		}

	}

	private LoadingLayout loadingLayout;

	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingLayout.setLoadStrat();
		};
	};

	private void setListener() {
		initListener(position);
		// Requests symptoms for the part picked by initListener, using the current filters.
		getLabData(body, Constant.sex_select, Constant.age, Constant.pro);
	}

	/**
	 * Replaces the right list with the reply's results, reattaches the adapter and hides the
	 * loading state.
	 */
	private void initLabTypeData(DiseaseList data) {
		listRight.clear();
		sAdapter.update(data.getResults());
		xListView2.setAdapter(sAdapter);
		loadingLayout.setLoadStop(true, null, null);
	}

	/**
	 * Builds one LabTypeOne per column of the male table, name from row 0 and id from row 1, then
	 * scrolls the left list to the intent position.
	 */
	private void initMalePartInfos() {
		loadingLayout.setLoadStop(true, null, null);
		list.clear();
		list = new ArrayList<>();
		int len = Constant.maleParts[0].length;
		for (int i = 0; i < len; i++) {
			LabTypeOne partOne = new LabTypeOne();
			partOne.setName(Constant.maleParts[0][i]);
			partOne.setParentid(Constant.maleParts[1][i]);
			list.add(partOne);
		}
		fAdapter.update(list);
		xListView1.setAdapter(fAdapter);
		xListView1.setSelection(position);
	}

	/**
	 * Same as initMalePartInfos, but reading Constant.femaleParts.
	 */
	private void initFemalePartInfos() {
		loadingLayout.setLoadStop(true, null, null);
		list.clear();
		list = new ArrayList<>();
		int len = Constant.femaleParts[0].length;
		for (int i = 0; i < len; i++) {
			LabTypeOne partOne = new LabTypeOne();
			partOne.setName(Constant.femaleParts[0][i]);
			partOne.setParentid(Constant.femaleParts[1][i]);
			list.add(partOne);
		}
		fAdapter.update(list);
		xListView1.setAdapter(fAdapter);
		xListView1.setSelection(position);
	}

	/**
	 * Shows the dialog unless it is already visible, so overlapping requests share one dialog. The
	 * parameters go to PublicUtils.getJbkRequestUrl to form the request URL, and the reply is
	 * posted to handler.
	 */
	private void getLabData(String body, String sex, String age, String jobid) {
		if (!dialog.isShowing())
			dialog.show();
		HashMap<String, String> map = new HashMap<>();
		map.put("app_key", "YOUR_APP_KEY");
		map.put("body", body);
		map.put("sex", sex);
		map.put("age", age);
		map.put("jobid", jobid);
		String url = "https://interface.api.example/openapi/getsymptomsbybody?";
		url = PublicUtils.getJbkRequestUrl(url, map);
		HttpConnectionUtil.getHttp().getRequset(url, handler);
	}

	public EventAgePro getParam() {
		return param;
	}

	public void setParam(EventAgePro param) {
		this.param = param;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears instance only if a newer screen has not already replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Any DiseaseMessageEvent, delivered on the main thread, closes this screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DiseaseMessageEvent messageEvent) {
		Log.d("Debug", messageEvent.getMessage());
		finish();
	}

	/**
	 * Shared by both adapters, which inflate the same row layout.
	 */
	class ViewHolder {
		public TextView nameTv;
		private ImageView checkIv;
		private ImageView seclectIv;
		private View lineLayout;

		public ViewHolder(View v) {
			nameTv = (TextView) v.findViewById(R.id.nameTv);
			seclectIv = (ImageView) v.findViewById(R.id.seclectIv);
			checkIv = (ImageView) v.findViewById(R.id.checkIv);
			lineLayout = v.findViewById(R.id.lineLayout);
		}
	}

	class LabTypeSeAdapter implements ViewBuilderDelegate<DiseaseItemBean> {

		@Override
		public View newView(LayoutInflater layoutInflater, final DiseaseItemBean data) {
			View view = layoutInflater.inflate(R.layout.province_listview_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, int position, final DiseaseItemBean data) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.nameTv.setText(data.getName());
			holder.seclectIv.setVisibility(View.INVISIBLE);
			view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
			// The checkmark is matched by name, so rows with equal names are checked together.
			if (data.getName().equals(sClickPosition)) {
				holder.checkIv.setVisibility(View.VISIBLE);
			} else {
				holder.checkIv.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped name and redraws before opening the next screen, so the
					// check is in place on return.
					sClickPosition = data.getName();
					sAdapter.notifyDataSetChanged();
					Intent intent = new Intent(mContext, SelectDiseaseSecondActivity.class);
					intent.putExtra("diseaseId", data.getId());
					intent.putExtra("disease", data.getName());
					startActivity(intent);
				}
			});
		}

		@Override
		public void releaseView(View view, DiseaseItemBean data) {

		}

	}

	class LabTypeFirAdapter implements ViewBuilderDelegate<LabTypeOne> {

		@Override
		public View newView(LayoutInflater layoutInflater, LabTypeOne data) {
			View view = layoutInflater.inflate(R.layout.province_listview_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, final int position, final LabTypeOne data) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.nameTv.setText(data.getName());
			// The highlighted row is white with its marker shown and divider hidden; the other
			// rows are light grey with a divider.
			if (position == mClickPosition) {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
				holder.seclectIv.setVisibility(View.VISIBLE);
				holder.lineLayout.setVisibility(View.GONE);
			} else {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.color_lgrey));
				holder.seclectIv.setVisibility(View.INVISIBLE);
				holder.lineLayout.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Tapping the row already highlighted sends no request.
						if (position != mClickPosition) {
							getLabData(data.getParentid(), Constant.sex_select, Constant.age, Constant.pro);
							// The redraw asked for here runs after this handler returns, by which
							// time mClickPosition already holds the new row.
							fAdapter.notifyDataSetChanged();
							mClickPosition = position;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void releaseView(View view, LabTypeOne data) {

		}

	}
}

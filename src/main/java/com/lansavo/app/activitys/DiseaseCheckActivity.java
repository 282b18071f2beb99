/*
 * Runs a symptom self-check screen that shows one of four body-diagram fragments (male or female,
 * front or back) in a single container, and offers sex, age and profession drop-down lists in an
 * ExpandTabView. Each selection is written into static fields of Constant, which hold the shared
 * state that onRestart and transfermsg read back; the sex choice is also saved to preferences
 * under "selectsex". onCreate has to run its steps in order, because each step uses fields set by
 * the one before it. A DiseaseMessageEvent posted on EventBus closes the screen and returns its
 * message to the caller. onDestroy clears the Constant selections and the static flags, so the
 * next instance starts from defaults.
 */
package com.lansavo.app.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.lansavo.app.R;
import com.lansavo.app.fragments.DiseaseFemaleBackFragment;
import com.lansavo.app.fragments.DiseaseFemaleFragment;
import com.lansavo.app.fragments.DiseaseMaleBackFragment;
import com.lansavo.app.fragments.DiseaseMaleFragment;
import com.lansavo.app.interfaces.FragmentCallListener;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.DiseaseMessageEvent;
import com.lansavo.app.utools.PrefrencesDataUtil;
import com.lansavo.app.views.ExpandListView;
import com.lansavo.app.views.ExpandListView.OnSelectListener;
import com.lansavo.app.views.ExpandTabView;
import com.lansavo.app.views.HeadBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiseaseCheckActivity extends AppCompatActivity implements
		OnCheckedChangeListener, FragmentCallListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance does not null out a newer one.
	 */
	public static DiseaseCheckActivity instance = null;
	/**
	 * Each entry maps "name" to display text (row 0 of a Constant array) and "id" to the code in
	 * row 1 of the same column; initViewData builds these lists.
	 */
	private ArrayList<HashMap<String, String>> sexMap;
	private ArrayList<HashMap<String, String>> ageMap;
	private ArrayList<HashMap<String, String>> professionMap;
	private HeadBar headBar;
	private ToggleButton backBtn;
	private FragmentTransaction transaction;
	/**
	 * The fragment fields are static and outlive the activity instance; currentFragment is the
	 * visible one, and changeFragment compares against it to skip switches to the fragment already
	 * showing.
	 */
	private static Fragment currentFragment;
	private static DiseaseMaleFragment maleFragment;
	private static DiseaseMaleBackFragment maleBackFragment;
	private static DiseaseFemaleFragment femaleFragment;
	private static DiseaseFemaleBackFragment femaleBackFragment;
	private Context mContext;
	private ExpandTabView etv;
	private ExpandListView sexListView;
	private ExpandListView ageListView;
	private ExpandListView professionListView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PrefrencesDataUtil appDataSP;
	private FragmentCallListener fragListener;
	/**
	 * Together these two flags choose which of the four fragments is shown; onDestroy resets them
	 * to male front, matching what initFragment shows first.
	 */
	private static boolean isMale = true;
	private static boolean isBack = false;

	/**
	 * ThreadMode.MAIN delivers the event on the UI thread; the subscription lasts from the end of
	 * onCreate until onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DiseaseMessageEvent disMEvent) {
		Log.d("Debug", disMEvent.getMessage());
		Intent intent = new Intent();
		intent.putExtra("disease", disMEvent.getMessage());
		// The caller receives result code 40, with the event's message in the "disease" extra.
		this.setResult(40, intent);
		finish();
	}

	/**
	 * The list data must exist before initViews wraps it in ExpandListViews, and the views must
	 * exist before initVaule and initListener use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diseasecheck);
		initData();
		initViewData();
		findViews();
		initViews();
		initVaule();
		setListener();
		initListener();
		EventBus.getDefault().register(this);
	}

	private void findViews() {
		etv = (ExpandTabView) findViewById(R.id.disease_expandtab_view);
		headBar = (HeadBar) findViewById(R.id.disease_head);
		backBtn = (ToggleButton) findViewById(R.id.disease_back_select_btn);
	}

	private void initData() {
		mContext = this;
		appDataSP = new PrefrencesDataUtil(mContext);
	}

	/**
	 * Every attached fragment that implements FragmentCallListener replaces fragListener, so the
	 * most recently attached one wins.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			fragListener = (FragmentCallListener) fragment;
		} catch (Exception e) {
			// fragments that don't implement the listener are ignored
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the selections held in Constant, which can change while this screen is
		// stopped, to the tab titles and the shown fragment.
		refrestTabView();
	}

	private void initFragment() {
		transaction = getSupportFragmentManager().beginTransaction();
		List<Fragment> restored = getSupportFragmentManager().getFragments();
		if (restored != null) {
			for (Fragment f : restored) {
				// Drops any fragment restored into the content container, except the static
				// maleFragment, so a recreated activity starts with only the male front view.
				if (f != null && f != maleFragment && f.getId() == R.id.disease_content_layout) {
					transaction.remove(f);
				}
			}
		}
		// The fragment object may survive from an earlier instance. One still held by another,
		// closing instance (after "重查") is replaced; otherwise it is added to this activity's
		// container, or shown again where a recreated activity kept it.
		if (maleFragment == null || (maleFragment.isAdded()
				&& maleFragment.getFragmentManager() != getSupportFragmentManager())) {
			maleFragment = new DiseaseMaleFragment();
		}
		if (!maleFragment.isAdded()) {
			transaction.add(R.id.disease_content_layout, maleFragment);
		} else {
			transaction.show(maleFragment);
		}
		transaction.commit();
		// Recording maleFragment as current lets the first changeFragment call hide it.
		currentFragment = maleFragment;
	}

	/**
	 * Each of the four branches follows the same pattern. The target is created lazily; if it is
	 * not yet added, the current fragment is hidden and the target added, otherwise current is
	 * hidden and target shown. For example, with male front showing and the toggle checked, a call
	 * with (true, true) creates maleBackFragment, hides maleFragment, adds the back view and
	 * records it as current.
	 */
	private void changeFragment(boolean isMale, boolean isBack) {
		if (isMale) {
			if (isBack) {
				if (currentFragment != maleBackFragment) {
					transaction = getSupportFragmentManager()
							.beginTransaction();
					if (maleBackFragment == null) {
						maleBackFragment = new DiseaseMaleBackFragment();
					}
					if (!maleBackFragment.isAdded()) {
						if (currentFragment != null) {
							transaction.hide(currentFragment);
						}
						transaction.add(R.id.disease_content_layout,
								maleBackFragment);
					} else {
						if (currentFragment != null) {
							transaction.hide(currentFragment).show(
									maleBackFragment);
						}
					}
					transaction.commit();
					currentFragment = maleBackFragment;
				}
			} else {
				if (currentFragment != maleFragment) {
					transaction = getSupportFragmentManager()
							.beginTransaction();
					if (maleFragment == null) {
						maleFragment = new DiseaseMaleFragment();
					}
					if (!maleFragment.isAdded()) {
						if (currentFragment != null) {
							transaction.hide(currentFragment);
						}
						transaction.add(R.id.disease_content_layout,
								maleFragment);
					} else {
						if (currentFragment != null) {
							transaction.hide(currentFragment).show(
									maleFragment);
						}
					}
					// Front switches are also triggered from onRestart and transfermsg, which can
					// run after state is saved; commitAllowingStateLoss avoids the
					// IllegalStateException that commit would throw there.
					transaction.commitAllowingStateLoss();
					currentFragment = maleFragment;
				}
			}
		} else {
			if (isBack) {
				if (currentFragment != femaleBackFragment) {
					transaction = getSupportFragmentManager()
							.beginTransaction();
					if (femaleBackFragment == null) {
						femaleBackFragment = new DiseaseFemaleBackFragment();
					}
					if (!femaleBackFragment.isAdded()) {
						if (currentFragment != null) {
							transaction.hide(currentFragment);
						}
						transaction.add(R.id.disease_content_layout,
								femaleBackFragment);
					} else {
						if (currentFragment != null) {
							transaction.hide(currentFragment).show(
									femaleBackFragment);
						}
					}
					transaction.commit();
					currentFragment = femaleBackFragment;
				}
			} else {
				if (currentFragment != femaleFragment) {
					transaction = getSupportFragmentManager()
							.beginTransaction();
					if (femaleFragment == null) {
						femaleFragment = new DiseaseFemaleFragment();
					}
					if (!femaleFragment.isAdded()) {
						if (currentFragment != null) {
							transaction.hide(currentFragment);
						}
						transaction.add(R.id.disease_content_layout,
								femaleFragment);
					} else {
						if (currentFragment != null) {
							transaction.hide(currentFragment).show(
									femaleFragment);
						}
					}
					transaction.commitAllowingStateLoss();
					currentFragment = femaleFragment;
				}
			}
		}
	}

	/**
	 * The header's extra button opens DiseaseSelectPartActivity. initFragment runs here because
	 * the content container exists only after setContentView.
	 */
	private void initViews() {
		headBar.setTitleTvString("症状自查");
		headBar.setOtherBtnBg(0, "列表查看");
		sexListView = new ExpandListView(mContext, sexMap);
		ageListView = new ExpandListView(mContext, ageMap);
		professionListView = new ExpandListView(mContext, professionMap);
		initFragment();
		headBar.setOtherBtnAction(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent lisViewIntent = new Intent(mContext,
						DiseaseSelectPartActivity.class);
				startActivity(lisViewIntent);
			}
		});

		backBtn.setOnCheckedChangeListener(this);
	}

	private void initVaule() {
		// The order of mViewArray matches the title order, so a list's index here is the tab
		// position used by setTitle.
		mViewArray.add(sexListView);
		mViewArray.add(ageListView);
		mViewArray.add(professionListView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("性别");
		mTextArray.add("年龄");
		mTextArray.add("职业");
		etv.setValue(mTextArray, mViewArray);
		// initViewData has just filled sex_select_index, so on create the sex title is always the
		// first entry of Constant.sex row 0.
		if (Constant.sex_select_index != null) {
			etv.setTitle(Constant.sex_select_index, 0);
		} else {
			etv.setTitle(Constant.sex[0][0], 0);
			Constant.sex_select = Constant.sex[1][0];
		}
		if (Constant.age_index != null) {
			etv.setTitle(Constant.age_index, 1);
		} else {
			// With no saved age, the title falls back to column 5 of Constant.ages and its
			// matching id is stored; professions use column 6 in the same way.
			etv.setTitle(Constant.ages[0][5], 1);
			Constant.age = Constant.ages[1][5];
		}
		if (Constant.pro_index != null) {
			etv.setTitle(Constant.pro_index, 2);
		} else {
			etv.setTitle(Constant.pros[0][6], 2);
			Constant.pro = Constant.pros[1][6];
		}
		// Each list receives the current id so that initDefaultSelect can mark the matching row.
		sexListView.setmDistance(Constant.sex_select);
		sexListView.initDefaultSelect();
		ageListView.setmDistance(Constant.age);
		ageListView.initDefaultSelect();
		professionListView.setmDistance(Constant.pro);
		professionListView.initDefaultSelect();
	}

	/**
	 * Works like initVaule, but also compares the saved sex text with the first display name and
	 * switches to the front view of the other sex when they disagree. For example, if
	 * sex_select_index holds sex[0][1] while isMale is true, then isMale becomes false, the toggle
	 * is unchecked and the female front is shown.
	 */
	private void refrestTabView() {
		if (Constant.sex_select_index != null) {
			etv.setTitle(Constant.sex_select_index, 0);
			if (Constant.sex_select_index.equals(Constant.sex[0][0])) {
				if (!isMale) {
					isMale = true;
					isBack = false;
					// If the toggle was checked, this fires onCheckedChanged, which already
					// switches fragments, and the next call then finds the target current and does
					// nothing. If it was unchecked, no callback fires and the next call does the
					// switch.
					backBtn.setChecked(false);
					changeFragment(isMale, isBack);
				}
			} else {
				if (isMale) {
					isMale = false;
					isBack = false;
					backBtn.setChecked(false);
					changeFragment(isMale, isBack);
				}
			}
		} else {
			etv.setTitle(Constant.sex[0][0], 0);
			Constant.sex_select = Constant.sex[1][0];
		}
		if (Constant.age_index != null) {
			etv.setTitle(Constant.age_index, 1);
		} else {
			etv.setTitle(Constant.ages[0][5], 1);
			Constant.age = Constant.ages[1][5];
		}
		if (Constant.pro_index != null) {
			etv.setTitle(Constant.pro_index, 2);
		} else {
			etv.setTitle(Constant.pros[0][6], 2);
			Constant.pro = Constant.pros[1][6];
		}
		sexListView.setmDistance(Constant.sex_select);
		sexListView.initDefaultSelect();
		ageListView.setmDistance(Constant.age);
		ageListView.initDefaultSelect();
		professionListView.setmDistance(Constant.pro);
		professionListView.initDefaultSelect();
	}

	private void setListener() {

	}

	private void initListener() {
		sexListView.setOnSelectListener(new OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// Sex ids other than the first two update the title and Constant but leave the
				// fragment as it is.
				onRefresh(sexListView, showText, 3);
				Constant.sex_select = distance;
				Constant.sex_select_index = showText;
				appDataSP.putStrValue("selectsex", showText);
				if (distance.equals(Constant.sex[1][0])) {
					if (!isMale) {
						isMale = true;
						// While a back view is showing, unchecking the toggle routes the switch
						// through onCheckedChanged, which clears isBack and shows the new sex's
						// front view.
						if (isBack) {
							backBtn.setChecked(false);
						} else {
							changeFragment(isMale, isBack);
						}
					}
				} else if (distance.equals(Constant.sex[1][1])) {
					if (isMale) {
						isMale = false;
						if (isBack) {
							backBtn.setChecked(false);
						} else {
							changeFragment(isMale, isBack);
						}
					}
				}
			}
		});
		ageListView.setOnSelectListener(new OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(ageListView, showText, 0);
				Constant.age = distance;
				Constant.age_index = showText;
			}
		});
		professionListView.setOnSelectListener(new OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(professionListView, showText, 1);
				Constant.pro = distance;
				Constant.pro_index = showText;
			}
		});
	}

	/**
	 * Closes the open drop-down and rewrites the matching tab title only when it differs; every
	 * tag value sets the title the same way. A view missing from mViewArray yields -1 and leaves
	 * the titles unchanged.
	 */
	private void onRefresh(View view, String showText, int tag) {
		etv.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !etv.getTitle(position).equals(showText)) {
			if (tag == 0) {
				etv.setTitle(showText, position);
			} else if (tag == 1) {
				etv.setTitle(showText, position);
			} else {
				etv.setTitle(showText, position);
			}
		}
	}

	/**
	 * Compares by identity, returning 0 to 2 for the three lists or -1.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView)
				return i;
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when etv.onPressBack() returns false; a true result keeps the
		// screen open.
		if (!etv.onPressBack()) {
			finish();
		}
	}

	/**
	 * Row 1 of each Constant array must be at least as long as row 0, or the id lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void initViewData() {
		int temp = 0;
		sexMap = new ArrayList<HashMap<String, String>>();
		temp = Constant.sex[0].length;
		for (int i = 0; i < temp; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", Constant.sex[0][i]);
			map.put("id", Constant.sex[1][i]);
			sexMap.add(map);
		}
		ageMap = new ArrayList<HashMap<String, String>>();
		temp = Constant.ages[0].length;
		for (int i = 0; i < temp; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", Constant.ages[0][i]);
			map.put("id", Constant.ages[1][i]);
			ageMap.add(map);
		}
		professionMap = new ArrayList<HashMap<String, String>>();
		temp = Constant.pros[0].length;
		for (int i = 0; i < temp; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", Constant.pros[0][i]);
			map.put("id", Constant.pros[1][i]);
			professionMap.add(map);
		}
		// Because this runs in every onCreate, the first sex entry replaces any earlier choice,
		// both in Constant and in preferences.
		Constant.sex_select_index = Constant.sex[0][0];
		Constant.sex_select = Constant.sex[1][0];
		appDataSP.putStrValue("selectsex", Constant.sex[0][0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Nulling these makes initVaule fall back to the defaults next time, except for sex, which
		// initViewData sets again.
		Constant.sex_select_index = null;
		Constant.sex_select = null;
		Constant.age = null;
		Constant.age_index = null;
		Constant.pro = null;
		Constant.pro_index = null;
		isMale = true;
		isBack = false;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == backBtn.getId()) {
			// Passing the value the button already holds does not notify again, so this does not
			// recurse.
			backBtn.setChecked(isChecked);
			if (isChecked) {
				isBack = true;
			} else {
				isBack = false;
			}
			changeFragment(isMale, isBack);
		}
	}

	@Override
	public void transfermsg() {
		// Compares ids rather than display text, unlike refrestTabView; Constant.sex_select must
		// be non-null here, or equals throws NullPointerException.
		if (Constant.sex_select.equals(Constant.sex[1][0])) {
			if (!isMale) {
				isMale = true;
				isBack = false;
				backBtn.setChecked(false);
				changeFragment(isMale, isBack);
			}
		} else if (Constant.sex_select.equals(Constant.sex[1][1])) {
			if (isMale) {
				isMale = false;
				isBack = false;
				backBtn.setChecked(false);
				changeFragment(isMale, isBack);
			}
		}
	}
}

/*
 * Shows a male body figure built from six image views and turns a touch on a body part into a
 * launch of the part-selection activity. A touch counts as a hit only where the cached starting
 * bitmap of that part has a non-zero pixel. A hit swaps in the checked image, clears some other
 * checked parts through resetViews, and starts DiseaseSelectPartActivity with the part's position
 * code. The static checked flags and selectPosition carry this state from the touch handlers to
 * onActivityResult. onActivityResult restores the part's normal image and may call the host
 * activity back through FragmentCallListener.
 */
package com.lansavo.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavo.app.R;
import com.lansavo.app.activitys.DiseaseSelectPartActivity;
import com.lansavo.app.interfaces.FragmentCallListener;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.PrefrencesDataUtil;

/**
 * 问题人类 男性比对图
 */
public class DiseaseMaleFragment extends Fragment implements
		FragmentCallListener {
	private ImageView head, arm, basin, belly, chest, leg;
	private Context mContext;
	/**
	 * Bitmaps taken from each view's starting drawable in findViews. They are not replaced when
	 * the checked images are swapped in, so hit tests always use the shapes of the images the
	 * layout started with.
	 */
	private Bitmap headB, legB, basinB, bellyB, armB, chestB;
	/**
	 * Static, so it is shared by every instance of this class; it holds the position of the last
	 * part sent to the selection activity until onActivityResult reads it.
	 */
	private static int selectPosition;
	/**
	 * Position codes sent as the "position" extra and used as switch labels in cleanViews and
	 * resetViews; they must stay distinct, or those switches stop compiling.
	 */
	private static final int P_HEAD = 0;
	private static final int P_ARM = 13;
	private static final int P_BASIN = 22;
	private static final int P_BELLY = 10;
	private static final int P_CHEST = 9;
	private static final int P_LEG = 16;
	private PrefrencesDataUtil appDataSP; // SharedPreferences工具类实例
	private FragmentCallListener fragListener;
	/**
	 * Static checked flags, one per part, shared across instances and across rebuilt views; a flag
	 * is set to true together with the checked image, but cleanViews can restore the normal image
	 * while leaving the flag true.
	 */
	static boolean isHeadChecked = false;
	static boolean isLegChecked = false;
	static boolean isBasinChecked = false;
	static boolean isBellyChecked = false;
	static boolean isChestChecked = false;
	static boolean isArmChecked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dis_male, container,
				false);
		// findViews must run before initViews because the touch handlers read the views and
		// bitmaps it fills; initData sets mContext, which startSelectFragment needs later.
		findViews(view);
		initData();
		initViews();
		setListener();
		return view;
	}

	private void findViews(View view) {
		head = (ImageView) view.findViewById(R.id.male_head);
		arm = (ImageView) view.findViewById(R.id.male_arm);
		basin = (ImageView) view.findViewById(R.id.male_basin);
		belly = (ImageView) view.findViewById(R.id.male_belly);
		chest = (ImageView) view.findViewById(R.id.male_chest);
		leg = (ImageView) view.findViewById(R.id.male_leg);
		// Each cast requires the layout image to be a BitmapDrawable; the bitmap is kept for the
		// pixel hit tests.
		Drawable headD = head.getDrawable();
		headB = ((BitmapDrawable) headD).getBitmap();

		Drawable legD = leg.getDrawable();
		legB = ((BitmapDrawable) legD).getBitmap();

		Drawable basinD = basin.getDrawable();
		basinB = ((BitmapDrawable) basinD).getBitmap();

		Drawable bellyD = belly.getDrawable();
		bellyB = ((BitmapDrawable) bellyD).getBitmap();

		Drawable armD = arm.getDrawable();
		armB = ((BitmapDrawable) armD).getBitmap();

		Drawable chestD = chest.getDrawable();
		chestB = ((BitmapDrawable) chestD).getBitmap();

	}

	private void initData() {
		mContext = getActivity();
		// appDataSP is read only in onActivityResult, under the key "selectsex".
		appDataSP = new PrefrencesDataUtil(mContext);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// All six handlers share one pattern: on a down event the touch point is used directly as
		// bitmap coordinates. The point must fall inside the cached bitmap, and it matches the
		// visible image only when the view draws that bitmap unscaled.
		leg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					// Casting to int truncates toward zero, e.g. a touch at x=12.8 samples pixel
					// column 12.
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = legB.getPixel(x, y);
					// Color.TRANSPARENT is 0, so only a pixel with every channel zero counts as a
					// miss. The part is then unchecked, and the down event is left unconsumed so
					// it can reach other views under the point.
					if (touchedRGB == Color.TRANSPARENT) {
						isLegChecked = false;
						leg.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_leg));
					} else {
						isLegChecked = true;
						leg.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_leg_checked));
						// Other parts are cleared before the launch; returning true consumes the
						// down event, so the rest of this gesture comes back to this listener.
						resetViews(P_LEG);
						startSelectFragment(P_LEG);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Up events call performClick so the view still reports a click, as lint
					// expects of custom touch handling; the handler then returns false.
					v.performClick();
					break;
				}
				return false;
			}
		});
		// Same hit test against the basin bitmap; a hit sends P_BASIN, whose reset clears head,
		// chest, arm and belly.
		basin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = basinB.getPixel(x, y);
					if (touchedRGB == Color.TRANSPARENT) {
						isBasinChecked = false;
						basin.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_basin));
					} else {
						isBasinChecked = true;
						basin.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_basin_checked));
						resetViews(P_BASIN);
						startSelectFragment(P_BASIN);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return false;
			}
		});
		// Same hit test against the belly bitmap; a hit sends P_BELLY, whose reset clears head,
		// chest and arm.
		belly.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = bellyB.getPixel(x, y);
					if (touchedRGB == Color.TRANSPARENT) {
						isBellyChecked = false;
						belly.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_belly));
					} else {
						isBellyChecked = true;
						belly.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_belly_checked));
						resetViews(P_BELLY);
						startSelectFragment(P_BELLY);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return false;
			}
		});
		// Same hit test against the arm bitmap; a hit sends P_ARM, whose reset clears head and
		// chest.
		arm.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = armB.getPixel(x, y);
					if (touchedRGB == Color.TRANSPARENT) {
						isArmChecked = false;
						arm.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_arm));
					} else {
						isArmChecked = true;
						arm.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_arm_checked));
						resetViews(P_ARM);
						startSelectFragment(P_ARM);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return false;
			}
		});
		// Same hit test against the chest bitmap; a hit sends P_CHEST, whose reset clears only the
		// head.
		chest.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = chestB.getPixel(x, y);
					if (touchedRGB == Color.TRANSPARENT) {
						isChestChecked = false;
						chest.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_chest));
					} else {
						isChestChecked = true;
						chest.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_chest_checked));
						resetViews(P_CHEST);
						startSelectFragment(P_CHEST);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return false;
			}
		});
		// Same hit test against the head bitmap; a hit sends P_HEAD, whose reset clears nothing.
		head.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float ax = event.getX();
					float ay = event.getY();
					float[] xy = new float[] { ax, ay };
					Integer x = Integer.valueOf((int) xy[0]);
					Integer y = Integer.valueOf((int) xy[1]);
					int touchedRGB = headB.getPixel(x, y);
					if (touchedRGB == Color.TRANSPARENT) {
						isHeadChecked = false;
						head.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_head));
					} else {
						isHeadChecked = true;
						head.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.male_head_checked));
						resetViews(P_HEAD);
						startSelectFragment(P_HEAD);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Restores the normal image for one position, decoding it again from resources; the matching
	 * checked flag keeps its value. A position matching no case does nothing.
	 */
	private void cleanViews(int position) {
		switch (position) {
		case P_HEAD:
			head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_head));
			break;
		case P_ARM:
			arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_arm));
			break;
		case P_BASIN:
			basin.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_basin));
			break;
		case P_BELLY:
			belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_belly));
			break;
		case P_CHEST:
			chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_chest));
			break;
		case P_LEG:
			leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.male_leg));
			break;
		}
	}

	/**
	 * Unchecks a fixed set of other parts for each position, decoding a normal image only for
	 * parts whose flag is true. The touched part's own flag is never changed here, e.g. P_LEG
	 * clears head, chest, arm, belly and basin but leaves isLegChecked true.
	 */
	private void resetViews(int position) {
		switch (position) {
		case P_HEAD:
			break;
		case P_ARM:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_head));
			}
			if (isChestChecked) {
				isChestChecked = false;
				chest.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_chest));
			}
			break;
		case P_BASIN:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_head));
			}
			if (isChestChecked) {
				isChestChecked = false;
				chest.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_chest));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_arm));
			}
			if (isBellyChecked) {
				isBellyChecked = false;
				belly.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_belly));
			}
			break;
		case P_BELLY:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_head));
			}
			if (isChestChecked) {
				isChestChecked = false;
				chest.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_chest));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_arm));
			}
			break;
		case P_CHEST:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_head));
			}
			break;
		case P_LEG:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_head));
			}
			if (isChestChecked) {
				isChestChecked = false;
				chest.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_chest));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_arm));
			}
			if (isBellyChecked) {
				isBellyChecked = false;
				belly.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_belly));
			}
			if (isBasinChecked) {
				isBasinChecked = false;
				basin.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.male_basin));
			}
			break;
		}
	}

	private void setListener() {

	}

	// 开启选择局部男性比对图分页
	private void startSelectFragment(int position) {
		// Stored statically because the result arrives later in onActivityResult, which uses it to
		// pick the view to restore.
		selectPosition = position;
		Intent bd = new Intent(mContext, DiseaseSelectPartActivity.class);
		bd.putExtra("position", position);
		// The request code is 0, but onActivityResult checks neither the request code nor the
		// result code, so any result delivered to this fragment runs its handling.
		startActivityForResult(bd, 0);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps fields such as appDataSP across configuration changes,
		// while onCreateView still rebuilds the views and cached bitmaps.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		try {
			// If the activity does not implement FragmentCallListener, the cast exception is
			// caught and fragListener keeps its previous value, which is null on the first attach.
			fragListener = (FragmentCallListener) activity;
		} catch (Exception e) {
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs first, so the touched part shows its normal image again whatever the result.
		cleanViews(selectPosition);
		// Uses the cached Constant value when present; otherwise it reads the value from
		// preferences under "selectsex" and stores it in Constant, so later calls skip the read.
		// The host is called through transfermsg only when the value equals Constant.sex[0][1].
		if (Constant.sex_select_index != null) {
			if (Constant.sex_select_index.equals(Constant.sex[0][1])) {
				fragListener.transfermsg();
			}
		} else {
			Constant.sex_select_index = appDataSP.getStrValue("selectsex", null);
			if (Constant.sex_select_index != null
					&& Constant.sex_select_index.equals(Constant.sex[0][1])) {
				fragListener.transfermsg();
			}
		}
	}

	/**
	 * This fragment's own transfermsg does nothing; the callback that matters goes to the host
	 * activity through fragListener.
	 */
	@Override
	public void transfermsg() {
	}
}

/*
 * Shows the back of a female body as separate part images and turns a touch on an opaque pixel of
 * one part into a selection of that part. findViews caches each part's original bitmap for
 * hit-testing. initViews attaches a touch listener to each part that shows the highlighted
 * drawable, clears earlier highlights through resetViews and opens DiseaseSelectPartActivity with
 * the part's position code through startSelectFragment. The code is kept in static selectPosition
 * so that onActivityResult can restore that part's normal image through cleanViews and then,
 * depending on the stored sex selection, notify the host activity through FragmentCallListener.
 */
package com.lansavo.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavo.app.R;
import com.lansavo.app.activitys.DiseaseSelectPartActivity;
import com.lansavo.app.interfaces.FragmentCallListener;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.PrefrencesDataUtil;

public class DiseaseFemaleBackFragment extends Fragment {
	private ImageView head;
	private ImageView arm;
	private ImageView shoulder;
	private ImageView cavity;
	private ImageView back;
	private ImageView leg;

	private Context mContext;
	private PrefrencesDataUtil appDataSP;

	private Bitmap headB;
	private Bitmap shoulderB;
	private Bitmap backB;
	private Bitmap legB;
	private Bitmap armB;
	private Bitmap cavityB;
	/**
	 * Position codes sent to DiseaseSelectPartActivity as the "position" extra and used as case
	 * labels in resetViews and cleanViews, so they must stay distinct constants.
	 */
	private static final int P_HEAD = 0;
	private static final int P_ARM = 13;
	private static final int P_SHOULD = 15;
	private static final int P_CAVITY = 12;
	private static final int P_LEG = 16;
	private static final int P_BACK = 30;
	/**
	 * Highlight state per part, set by the touch listeners and cleared by resetViews; being
	 * static, it is shared by every instance of this fragment and outlives one view hierarchy.
	 */
	static boolean isHeadChecked = false;
	static boolean isArmChecked = false;
	static boolean isShoulderChecked = false;
	static boolean isCavityChecked = false;
	static boolean isBackChecked = false;
	static boolean isLegChecked = false;

	private FragmentCallListener fragListener;
	/**
	 * Code of the last selected part, written just before the selection activity is launched and
	 * read back in onActivityResult to know which image to restore.
	 */
	private static int selectPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dis_female_back,
				container, false);
		// findViews must run before initViews because the touch listeners read the cached bitmaps,
		// and initData must run before any touch because startSelectFragment builds its Intent
		// from mContext.
		findViews(view);
		initData();
		initViews();
		setListener();
		return view;
	}

	private void findViews(View view) {
		head = (ImageView) view.findViewById(R.id.female_head_back);
		arm = (ImageView) view.findViewById(R.id.female_arm_back);
		shoulder = (ImageView) view.findViewById(R.id.female_shoulder);
		back = (ImageView) view.findViewById(R.id.female_back);
		cavity = (ImageView) view.findViewById(R.id.female_cavity);
		leg = (ImageView) view.findViewById(R.id.female_leg_back);

		// The bitmaps are taken from the layout's drawables before any image is swapped, so
		// hit-testing always uses the unhighlighted shapes; each cast assumes the layout sets a
		// BitmapDrawable on the view.
		Drawable headD = head.getDrawable();
		headB = ((BitmapDrawable) headD).getBitmap();

		Drawable legD = leg.getDrawable();
		legB = ((BitmapDrawable) legD).getBitmap();

		Drawable shoulderD = shoulder.getDrawable();
		shoulderB = ((BitmapDrawable) shoulderD).getBitmap();

		Drawable backD = back.getDrawable();
		backB = ((BitmapDrawable) backD).getBitmap();

		Drawable armD = arm.getDrawable();
		armB = ((BitmapDrawable) armD).getBitmap();

		Drawable cavityD = cavity.getDrawable();
		cavityB = ((BitmapDrawable) cavityD).getBitmap();
	}

	private void initData() {
		mContext = this.getActivity();
		appDataSP = new PrefrencesDataUtil(mContext);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// Each part follows the same pattern: on ACTION_DOWN the touched pixel of the cached
		// bitmap decides between a miss and a selection, and ACTION_UP only forwards a click.
		leg.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					// The view-relative touch position, truncated to whole pixels, is used
					// directly as the bitmap pixel position, so a touch at (120.7, 45.2) reads
					// pixel (120, 45).
					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					// getPixel returns 0 only for a pixel whose alpha and colour channels are all
					// zero, that is a transparent pixel outside the drawn shape.
					int touchedRGB = legB.getPixel(picXint, picYint);
					// A miss clears the leg's flag and shows the normal image, then falls through
					// to return false, leaving the down event unconsumed.
					if (touchedRGB == 0) {
						isLegChecked = false;
						leg.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_leg_back));
					} else {
						isLegChecked = true;
						leg.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.female_leg_back_checked));
						// On a hit the highlighted image is shown first, then the other parts'
						// highlights are cleared, then the selection activity is launched.
						resetViews(P_LEG);
						startSelectFragment(P_LEG);
						// Consuming the down event makes this view receive the rest of the
						// gesture, including the ACTION_UP that calls performClick.
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					// performClick keeps the touch listener compatible with accessibility click
					// handling, which is why the lint warning is suppressed.
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Same hit test as the leg listener, applied to the cached shoulder bitmap and reporting
		// P_SHOULD.
		shoulder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					int touchedRGB = shoulderB.getPixel(picXint, picYint);
					if (touchedRGB == 0) {
						isShoulderChecked = false;
						shoulder.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_shoulder));
					} else {
						isShoulderChecked = true;
						shoulder.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.female_shoulder_checked));
						resetViews(P_SHOULD);
						startSelectFragment(P_SHOULD);
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Same hit test, applied to the cached back bitmap and reporting P_BACK.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					int touchedRGB = backB.getPixel(picXint, picYint);
					if (touchedRGB == 0) {
						isBackChecked = false;
						back.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_back));
					} else {
						isBackChecked = true;
						back.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_back_checked));
						resetViews(P_BACK);
						startSelectFragment(P_BACK);
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Same hit test, applied to the cached arm bitmap and reporting P_ARM.
		arm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					int touchedRGB = armB.getPixel(picXint, picYint);
					if (touchedRGB == 0) {
						isArmChecked = false;
						arm.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_arm_back));
					} else {
						isArmChecked = true;
						arm.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.female_arm_back_checked));
						resetViews(P_ARM);
						startSelectFragment(P_ARM);
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Same hit test, applied to the cached cavity bitmap and reporting P_CAVITY.
		cavity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					int touchedRGB = cavityB.getPixel(picXint, picYint);
					if (touchedRGB == 0) {
						isCavityChecked = false;
						cavity.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_cavity));
					} else {
						isCavityChecked = true;
						cavity.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.female_cavity_checked));
						resetViews(P_CAVITY);
						startSelectFragment(P_CAVITY);
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Same hit test, applied to the cached head bitmap and reporting P_HEAD.
		head.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					float y = event.getY();
					float[] eventXY = new float[] { x, y };

					Integer picXint = Integer.valueOf((int) eventXY[0]);
					Integer picYint = Integer.valueOf((int) eventXY[1]);

					int touchedRGB = headB.getPixel(picXint, picYint);

					if (touchedRGB == 0) {
						isHeadChecked = false;
						head.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.female_head_back));
					} else {
						isHeadChecked = true;
						head.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.female_head_back_checked));
						resetViews(P_HEAD);
						startSelectFragment(P_HEAD);
						return true;
					}
				}

					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	// 点击触摸事件过后,重置其他被被点击过的对象
	private void resetViews(int p) {
		// Clears only parts listed under the selected code, and only when their flag is set, so no
		// resource is decoded for parts that are already plain. For example, selecting the arm
		// while the head and back are checked resets the head but leaves the back highlighted,
		// because the P_ARM case covers only head and shoulder.
		switch (p) {
		// Selecting the head clears no other part.
		case P_HEAD:
			break;
		case P_ARM:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_head_back));
			}
			if (isShoulderChecked) {
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.female_shoulder));
			}
			break;
		case P_SHOULD:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_head_back));
			}
			break;
		// The cavity case clears head, shoulder, arm and back but not the leg.
		case P_CAVITY:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_head_back));
			}
			if (isShoulderChecked) {
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.female_shoulder));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_arm_back));
			}
			if (isBackChecked) {
				isBackChecked = false;
				back.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_back));
			}
			break;
		// The leg case clears all five other parts.
		case P_LEG: {
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_head_back));
			}
			if (isShoulderChecked) {
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.female_shoulder));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_arm_back));
			}
			if (isBackChecked) {
				isBackChecked = false;
				back.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_back));
			}
			if (isCavityChecked) {
				isCavityChecked = false;
				cavity.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.female_cavity));
			}
		}
			break;
		// The back case clears head, shoulder and arm, leaving cavity and leg as they are.
		case P_BACK:
			if (isHeadChecked) {
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_head_back));
			}
			if (isShoulderChecked) {
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.female_shoulder));
			}
			if (isArmChecked) {
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.female_arm_back));
			}
			break;
		default:
			break;
		}
	}

	// 从选择部位界面返回时,重置该部位界面
	private void cleanViews(int pos) {
		// Only the displayed image is restored here; the matching checked flag keeps the value the
		// touch listener gave it. Codes outside the six positions change nothing.
		switch (pos) {
		case P_HEAD:
			head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_head_back));
			break;
		case P_BACK:
			back.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_back));
			break;
		case P_CAVITY:
			cavity.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_cavity));
			break;
		case P_ARM:
			arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_arm_back));
			break;
		case P_SHOULD:
			shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_shoulder));
			break;
		case P_LEG:
			leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female_leg_back));
			break;
		default:
			break;
		}
	}

	private void setListener() {
	}

	private void startSelectFragment(int pos) {
		// Stored before launching because onActivityResult receives no position and relies on this
		// field to know which part to restore.
		selectPosition = pos;
		Intent intent = new Intent(mContext, DiseaseSelectPartActivity.class);
		intent.putExtra("position", pos);
		// Starting through the fragment routes the result back to this fragment's
		// onActivityResult; the request code 0 is not checked there.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result and request codes are not examined, so returning from the selection screen in
		// any way restores the selected part's image.
		cleanViews(selectPosition);
		// A cached sex selection is used if present; transfermsg is called only when it equals the
		// first entry of Constant.sex.
		if (Constant.sex_select_index != null) {
			if (Constant.sex_select_index.equals(Constant.sex[0][0])) {
				fragListener.transfermsg();
			}
		} else {
			// With no cached value the selection is loaded from preferences under "selectsex" and
			// stored back into Constant, so later results skip this lookup; a missing preference
			// leaves it null and no message is sent.
			Constant.sex_select_index = appDataSP.getStrValue("selectsex",
					null);
			if (Constant.sex_select_index != null
					&& Constant.sex_select_index.equals(Constant.sex[0][0])) {
				fragListener.transfermsg();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast fails when the host activity does not implement FragmentCallListener; the
			// exception is caught and fragListener stays null.
			fragListener = (FragmentCallListener) activity;
		} catch (Exception e) {

		}
		// The superclass call comes after the cast, so the listener is set whether or not the cast
		// succeeded.
		super.onAttach(activity);
	}
}

/*
 * Shows a back view of a male figure made of six part images. A touch on a part's opaque pixel
 * highlights that part, clears some other highlighted parts, and opens DiseaseSelectPartActivity
 * with that part's code. onCreateView runs findViews before initViews because the touch listeners
 * test against bitmaps captured from each image's first drawable. When the activity returns, the
 * part it was opened for is drawn unchecked again, and the host listener's transfermsg is called
 * when the cached or stored sex value equals Constant.sex[0][1].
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

public class DiseaseMaleBackFragment extends Fragment {
	
	private Context mContext;
	private PrefrencesDataUtil appDataSP;
	
	/**
	 * Each body part is a separate ImageView with its own listener, so hit testing is per image
	 * rather than per region of one picture.
	 */
	private ImageView head,arm,shoulder,back,cavity,leg;
	
	/**
	 * Captured once from the layout's drawables and never replaced, so hit testing always uses the
	 * unchecked image's shape even after setImageBitmap swaps in the checked image.
	 */
	private Bitmap headB,armB,shoulderB,backB,cavityB,legB;
	/**
	 * Part codes are sent as the "position" extra and also used as switch keys in resetViews and
	 * cleanViews, so they must stay distinct.
	 */
	private static final int P_HEAD = 0;
	private static final int P_ARM = 13;
	private static final int P_CAVITY = 12;
	private static final int P_SHOULD = 15;
	private static final int P_BACK = 30;
	private static final int P_LEG = 16;
	/**
	 * Static, so it is shared by every instance; it records which part onActivityResult must
	 * redraw unchecked.
	 */
	private static int selectPosition;

	/**
	 * Static flags shared by every instance of this fragment; true means the part currently shows
	 * its checked image.
	 */
	static boolean isHeadChecked , isArmChecked , isShoulderChecked , isLegChecked , isCavityChecked , isBackChecked ;
	/**
	 * Stays null when the host activity does not implement FragmentCallListener, because onAttach
	 * ignores the failed cast.
	 */
	private FragmentCallListener fragListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.fragment_dis_male_back, container ,false);
		// Order matters: findViews fills the bitmaps the listeners read, and initData sets
		// mContext, which startSelectFragment uses to build its Intent.
		findViews(view);
		initData();
		initViews();
		setListener();
		return view;
	}
	
	private void findViews(View view){
		head = (ImageView) view.findViewById(R.id.male_head_back);
		arm = (ImageView) view.findViewById(R.id.male_arm_back);
		shoulder = (ImageView) view.findViewById(R.id.male_shoulder);
		back = (ImageView) view.findViewById(R.id.male_back);
		cavity = (ImageView) view.findViewById(R.id.male_cavity);
		leg = (ImageView) view.findViewById(R.id.male_leg_back);

		// The casts require every part image in the layout to be a BitmapDrawable; any other
		// drawable type throws ClassCastException here.
		Drawable headDrawable = head.getDrawable();
		headB = ((BitmapDrawable)headDrawable).getBitmap();
		Drawable legDrawable = leg.getDrawable();
		legB = ((BitmapDrawable)legDrawable).getBitmap();
		Drawable shoulderDrawable = shoulder.getDrawable();
		shoulderB = ((BitmapDrawable)shoulderDrawable).getBitmap();
		Drawable backDrawable = back.getDrawable();
		backB = ((BitmapDrawable)backDrawable).getBitmap();
		Drawable armDrawable = arm.getDrawable();
		armB = ((BitmapDrawable)armDrawable).getBitmap();
		Drawable cavityDrawable = cavity.getDrawable();
		cavityB = ((BitmapDrawable)cavityDrawable).getBitmap();
	}
	
	private void initData(){
		mContext = getActivity();
		appDataSP = new PrefrencesDataUtil(mContext);
	}

    // A touch only selects a part when it lands on a non-transparent pixel of its image
    @SuppressLint("ClickableViewAccessibility")
	private void initViews(){
		
		leg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					// Coordinates are truncated toward zero and used directly as bitmap
					// coordinates, so this assumes the image is drawn unscaled; for example, a
					// touch at (42.7, 118.3) reads pixel (42, 118), and a point outside the bitmap
					// makes getPixel throw.
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = legB.getPixel(x,y);
					// Only a pixel whose ARGB value is exactly zero counts as a miss; a
					// transparent pixel with nonzero color bits still counts as a hit.
					if(touchedRGB==0x00000000){
						isLegChecked = false;
						// On a miss the part reverts to unchecked and false is returned, so the
						// view receives no later events of this gesture and the parent can offer
						// the touch to the view beneath.
						leg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_leg_back));
					}else{
						isLegChecked = true;
						leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_leg_back_checked));
						// Other highlights are cleared before the activity is launched, so the
						// fragment shows a single selection while the other screen is open.
						resetViews(P_LEG);
						startSelectFragment(P_LEG);
						// Consuming the down event makes the rest of the gesture come to this
						// listener, so ACTION_UP below is reached only after a hit.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Calling performClick keeps accessibility click handling in step with the
					// custom touch handling.
					v.performClick();
					break;
				default:
					break;
					
				}
				return false;
			}


		});
		
		// Same hit test as the leg listener; a hit clears head and shoulder through resetViews.
		shoulder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = shoulderB.getPixel(x,y);
					if(touchedRGB==0x00000000){
						isShoulderChecked = false;
						shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
					}else{
						isShoulderChecked = true;
						shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_shoulder_checked));
						resetViews(P_SHOULD);
						startSelectFragment(P_SHOULD);
						return true;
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
		
		// Same hit test; a hit on the back clears head, shoulder and arm.
		back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = backB.getPixel(x,y);
					if(touchedRGB==0x00000000){
						isBackChecked = false;
						back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_back));
					}else{
						isBackChecked = true;
						back.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_back_checked));
						resetViews(P_BACK);
						startSelectFragment(P_BACK);
						return true;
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
		
		// Same hit test; a hit on the arm clears head and shoulder.
		arm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = armB.getPixel(x,y);
					if(touchedRGB==0x00000000){
						isArmChecked = false;
						arm.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_arm_back));
					}else{
						isArmChecked = true;
						arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_arm_back_checked));
						resetViews(P_ARM);
						startSelectFragment(P_ARM);
						return true;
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
		
		// Same hit test; a hit on the cavity clears head, arm, shoulder and back.
		cavity.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = cavityB.getPixel(x,y);
					if(touchedRGB==0x00000000){
						isCavityChecked = false;
						cavity.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_cavity));

					}else{
						isCavityChecked = true;
						cavity.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_cavity_checked));
						resetViews(P_CAVITY);
						startSelectFragment(P_CAVITY);
						return true;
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
		
		// Same hit test; P_HEAD has no case in resetViews, so a head hit clears nothing else.
		head.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					float xp = event.getX();
					float yp = event.getY();
					float[] array = {xp,yp};
					
					Integer x = Integer.valueOf((int) array[0]);
					Integer y = Integer.valueOf((int) array[1]);
					int touchedRGB = headB.getPixel(x,y);
					if(touchedRGB==0x00000000){
						isHeadChecked = false;
						head.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_head_back));
					}else{
						isHeadChecked = true;
						head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back_checked));
						resetViews(P_HEAD);
						startSelectFragment(P_HEAD);
						return true;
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
	
	/**
	 * Clears only a fixed subset of parts for each code, and only those whose flag is set, so
	 * parts outside that subset keep their highlight. No case clears the leg, and unknown codes,
	 * including P_HEAD, change nothing.
	 */
	private void resetViews(int position){
		switch(position){
		case P_ARM:
			if(isHeadChecked){
				isHeadChecked = false;			
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
			}
			if(isShoulderChecked){
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
			}
			break;
		case P_SHOULD:
			if(isHeadChecked){
				isHeadChecked = false;			
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
			}
			break;
		case P_CAVITY:
			if(isHeadChecked){
				isHeadChecked = false;			
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
			}
			if(isArmChecked){
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_arm_back));
			}
			if(isShoulderChecked){
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
			}
			if(isBackChecked){
				isBackChecked = false;
				back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_back));
			}
			break;
		case P_BACK:
			if(isHeadChecked){
				isHeadChecked = false;			
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
			}
			if(isShoulderChecked){
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
			}
			if(isArmChecked){
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_arm_back));
			}
			break;
		case P_LEG:
			if(isHeadChecked){
				isHeadChecked = false;			
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
			}
			if(isArmChecked){
				isArmChecked = false;
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_arm_back));
			}
			if(isShoulderChecked){
				isShoulderChecked = false;
				shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
			}
			if(isCavityChecked){
				isCavityChecked = false;
				cavity.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_cavity));
			}
			if(isBackChecked){
				isBackChecked = false;
				back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_back));
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Redraws just the one part as unchecked without touching its flag, so isXChecked can stay
	 * true after the image is reset; unknown codes are ignored.
	 */
	private void cleanViews(int position){
		switch(position){
			case P_HEAD:
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.male_head_back));
				break;
			case P_ARM:
				arm.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_arm_back));
				break;
			case P_SHOULD:
				shoulder.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_shoulder));
				break;
			case P_CAVITY:
				cavity.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_cavity));
				break;
			case P_BACK:
				back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_back));
				break;
			case P_LEG:
				leg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male_leg_back));
				break;
		}
	}
	
	private void setListener(){
		
	}
	
	private void startSelectFragment(int position){
		// Stored before launching so onActivityResult, which gets no position back from the
		// result, knows which part to redraw.
		selectPosition = position;
		Intent intent = new Intent(mContext,DiseaseSelectPartActivity.class);
		intent.putExtra("position",position);
		// Request code 0 is passed, but onActivityResult does not check it, so every result
		// reaching this fragment is treated alike.
		startActivityForResult(intent, 0);
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity){	
		// A host that does not implement FragmentCallListener leaves fragListener unset instead of
		// failing the attach.
		try{
			fragListener = (FragmentCallListener)activity;
		} catch(Exception e){
			
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result code, including a cancelled selection, so the launched part always
		// returns to its unchecked image.
		cleanViews(selectPosition);
		// A cached value in Constant.sex_select_index is used first; only when it is null is the
		// "selectsex" preference read and stored back, so later results skip the read.
		if(Constant.sex_select_index!=null){
			if(Constant.sex_select_index.equals(Constant.sex[0][1])){
				fragListener.transfermsg();
			}
		}else{
			// If the preference is also missing, the value stays null and transfermsg is not
			// called.
			Constant.sex_select_index = appDataSP.getStrValue("selectsex", null);
			if(Constant.sex_select_index!=null){
				if(Constant.sex_select_index.equals(Constant.sex[0][1])){
					fragListener.transfermsg();
				}
			}
		}
	}
	
}

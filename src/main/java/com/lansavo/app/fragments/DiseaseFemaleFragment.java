/*
 * Turns a female body picture made of six stacked ImageViews into a tappable part picker. On a
 * finger-down, each part's listener samples the pixel under the touch in that part's bitmap. A
 * zero pixel restores the plain image and lets the touch pass on. Any other pixel swaps in the
 * checked image, clears the checked state of certain other parts through resetViews, and opens
 * DiseaseSelectPartActivity with the part's code. When that activity returns, onActivityResult
 * restores the last part's plain image and, if the stored sex selection equals Constant.sex[0][0],
 * notifies the host activity through FragmentCallListener. The checked flags and the last selected
 * code are static, so every instance of this fragment shares them.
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

/**
 * The FragmentCallListener implementation has an empty transfermsg; calls actually flow outward to
 * the host through fragListener.
 */
public class DiseaseFemaleFragment extends Fragment  implements FragmentCallListener{

	/**
	 * One view per selectable body part; each must show a BitmapDrawable in the layout, because
	 * findViews casts every drawable.
	 */
	private ImageView head,leg,arm,belly,chest,basin;
	
	/**
	 * Bitmaps taken from the layout's initial drawables and used only for hit-testing; they are
	 * not replaced when the displayed image is swapped, so hit areas follow the first images.
	 */
	private Bitmap headB,legB,armB,bellyB,chestB,basinB;
	
	/**
	 * Part codes sent as the "position" extra and used as switch labels in resetViews and
	 * cleanViews, so they must stay distinct.
	 */
	private static final int P_HEAD = 0;
	private static final int P_ARM = 13;
	private static final int P_LEG = 16;
	private static final int P_BELLY = 10;
	private static final int P_CHEST = 9;
	private static final int P_BASIN = 22;
	
	private Context mContext;
	
	/**
	 * Static, so these flags outlive the view and are shared across fragment instances; each is
	 * meant to be true while its part shows the checked image.
	 */
	static boolean isHeadChecked=false,isLegChecked=false,isArmChecked=false,isBellyChecked=false,isChestChecked=false,isBasinChecked=false;
	
	/**
	 * Code of the part most recently opened; onActivityResult reads it to know which image to
	 * restore.
	 */
	private static int selectPosition = P_HEAD;
	  
	/**
	 * The framework recreates fragments through this public no-argument constructor, so it must
	 * stay.
	 */
	public DiseaseFemaleFragment(){
		
	}
	private FragmentCallListener fragListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Order matters: findViews must run before initViews because the listeners read the
		// bitmaps it captures, and initData sets mContext before any touch can reach
		// startSelectFragment.
		View view = inflater.inflate(R.layout.fragment_dis_female, container, false);
		
		findViews(view);
		
		initData();
		
		initViews();
		
		setListener();
		
		return view;
	}
	
	private void findViews(View view){
		
		head = (ImageView)view.findViewById(R.id.female_head);
		arm = (ImageView)view.findViewById(R.id.female_arm);
		basin = (ImageView)view.findViewById(R.id.female_basin);
		belly = (ImageView)view.findViewById(R.id.female_belly);
		chest = (ImageView)view.findViewById(R.id.female_chest);
		leg = (ImageView)view.findViewById(R.id.female_leg);
		
		// The cast throws ClassCastException if a part's drawable is not a BitmapDrawable, for
		// example a vector or shape drawable.
		Drawable legD = leg.getDrawable();
		legB = ((BitmapDrawable) legD).getBitmap();
		Drawable headD = head.getDrawable();
		headB = ((BitmapDrawable) headD).getBitmap();
		Drawable chestD = chest.getDrawable();
		chestB = ((BitmapDrawable) chestD).getBitmap();
		Drawable bellyD = belly.getDrawable();
		bellyB = ((BitmapDrawable) bellyD).getBitmap();
		Drawable armD = arm.getDrawable();
		armB = ((BitmapDrawable) armD).getBitmap();
		Drawable basinD = basin.getDrawable();
		basinB = ((BitmapDrawable) basinD).getBitmap();
	}
	
	private PrefrencesDataUtil appDataSP;
	private void initData(){
		  // getActivity() is set here because onCreateView runs after onAttach.
		  mContext = getActivity();
		  appDataSP = new PrefrencesDataUtil(mContext);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initViews(){
		
		// Hit-tests the leg: on ACTION_DOWN the touch point, in view coordinates, is used directly
		// as a bitmap coordinate, so getPixel needs 0 <= x < width and 0 <= y < height of legB.
		leg.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// performClick keeps accessibility click events tied to the gesture; the false
				// return leaves ACTION_UP unconsumed.
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         // The int cast truncates toward zero, e.g. a touch at 120.8, 45.3 samples pixel
		         // (120, 45); the Integer.valueOf box is immediately unboxed back to int.
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = legB.getPixel(x, y);
					// A pixel value of 0 is fully transparent black and counts as outside the
					// part; returning false then lets a sibling view beneath receive the same
					// touch.
					if(touchedRGB==0){
						isLegChecked = false;
						leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_leg));
						
					} else {
						// The flag is set before resetViews, which does not clear the part passed
						// to it, and returning true makes this view receive the rest of the
						// gesture.
						isLegChecked = true;
						leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_leg_checked));
						resetViews(P_LEG);
						startSelectFragment(P_LEG);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
		
		// Same hit-test as the leg, against basinB and code P_BASIN.
		basin.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = basinB.getPixel(x, y);
					if(touchedRGB==0){
						isBasinChecked =false;
						basin.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_basin));
						
					} else {
						isBasinChecked =true;
						basin.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_basin_checked));
						resetViews(P_BASIN);
						startSelectFragment(P_BASIN);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
		
// Same hit-test as the leg, against bellyB and code P_BELLY.
belly.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = bellyB.getPixel(x, y);
					if(touchedRGB==0){
						isBellyChecked = false;
						belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_belly));
						
					} else {
						isBellyChecked = true;
						belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_belly_checked));
						resetViews(P_BELLY);
						startSelectFragment(P_BELLY);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
		
		// Same hit-test as the leg, against armB and code P_ARM.
		arm.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = armB.getPixel(x, y);
					if(touchedRGB==0){
						isArmChecked = false;
						arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm));
						
					} else {
						isArmChecked= true;
						arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm_checked));
						resetViews(P_ARM);
						startSelectFragment(P_ARM);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
		
		// Same hit-test as the leg, against chestB and code P_CHEST.
		chest.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = chestB.getPixel(x, y);
					if(touchedRGB==0){
						isChestChecked = false;
						chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
						
					} else {
						isChestChecked = true;
						chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest_checked));
						resetViews(P_CHEST);
						startSelectFragment(P_CHEST);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
		
		
		
		// Same hit-test as the leg, against headB and code P_HEAD.
		head.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				    v.performClick();
				    break;
				case MotionEvent.ACTION_DOWN:
					float eventX = event.getX();
		            float eventY = event.getY();
		            float[] eventXY = new float[] {eventX, eventY};
		            
		         int x =   Integer.valueOf((int) eventXY[0]);
		         int y =   Integer.valueOf((int) eventXY[1]);
		            
					int touchedRGB = headB.getPixel(x, y);
					if(touchedRGB==0){
						isHeadChecked = false;
						head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
						
					} else {
						isHeadChecked = true;
						head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head_checked));
						// P_HEAD has no case in resetViews, so touching the head leaves every
						// other checked part as it is.
						resetViews(P_HEAD);
						startSelectFragment(P_HEAD);
						return true;
					}
					
					break;
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Un-checks a fixed set of other parts depending on the part just touched, restoring a part's
	 * plain image only if its flag was set; e.g. P_ARM clears head and chest but leaves belly,
	 * basin and leg. No case here touches the leg flag, and a code without a case does nothing.
	 */
	private void resetViews(int p_head){
		switch (p_head) {
		case P_LEG:
			
			if(isHeadChecked){
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			}
			
			if(isArmChecked){
			    isArmChecked = false;
			   arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm));
				}
			if(isBellyChecked){
			    isBellyChecked = false;
			   belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_belly));
				}
			if(isChestChecked){
			    isChestChecked = false;
			   chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
				}
			if(isBasinChecked){
			    isBasinChecked = false;
			  basin.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_basin));
				}
			
			break;
		case P_ARM:
			
			if(isHeadChecked){
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			}
			
			if(isChestChecked){
			    isChestChecked = false;
			   chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
				}
			
			break;
		case P_BELLY:
			
			if(isHeadChecked){
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			}
			
			if(isChestChecked){
			    isChestChecked = false;
			   chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
				}
			
			if(isArmChecked){
			    isArmChecked = false;
			   arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm));
				}
			
			break;
        case P_CHEST:
        	
        	if(isHeadChecked){
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			}
			
			
			break;
        case P_BASIN:
			
			if(isHeadChecked){
				isHeadChecked = false;
				head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			}
			
			if(isChestChecked){
			    isChestChecked = false;
			   chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
				}
			
			if(isArmChecked){
			    isArmChecked = false;
			   arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm));
				}
			
			if(isBellyChecked){
			    isBellyChecked = false;
			   belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_belly));
				}
			
			break;
			
		}
		
	}
	
	/**
	 * Restores only the plain image for one part and does not change its checked flag; a code
	 * outside the six constants matches no case and does nothing.
	 */
	private void cleanViews(int position) {
		switch (position) {
		case P_HEAD:

			head.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_head));
			break;
		case P_LEG:

			leg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_leg));
			break;
		case P_ARM:

			arm.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_arm));
			break;
		case P_BASIN:

			basin.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_basin));
			break;
		case P_BELLY:

			belly.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_belly));
			break;
		case P_CHEST:

			chest.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.female_chest));
			break;
		}
	}
	
	/**
	 * Has no body; all listeners are attached in initViews.
	 */
	private void setListener(){
		
	}
	
	/**
	 * Stores the code in the static selectPosition before launching, so onActivityResult can
	 * restore the right image; every part uses request code 0.
	 */
	private void startSelectFragment(int position){
	
		selectPosition = position;
	Intent intent = new Intent(mContext,DiseaseSelectPartActivity.class);
		
		// DiseaseSelectPartActivity receives the part code under the "position" key.
		intent.putExtra("position", position);
		
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs for any request and result code, including a cancelled result, and restores the
		// last opened part's plain image.
		cleanViews(selectPosition);
		
		// Constant.sex_select_index serves as a cache of the stored sex choice; when it is null,
		// the value is loaded from the preferences key "selectsex" and kept for later calls.
		if(Constant.sex_select_index!=null){
			
			if(Constant.sex_select_index.equals(Constant.sex[0][0])){
				// Only the first entry of Constant.sex triggers the host callback; any other
				// value, or no stored value, skips it.
				fragListener.transfermsg();
			}
		}else{
			Constant.sex_select_index = appDataSP.getStrValue("selectsex",null);
			if(Constant.sex_select_index!=null&&Constant.sex_select_index.equals(Constant.sex[0][0])){
				fragListener.transfermsg();
			}
		}
			
	}
	
	/**
	 * Empty, so nothing reaches this fragment through the interface it implements.
	 */
	@Override
	public void transfermsg() {
		
	}
	@Override
	public void onAttach(Activity activity) {
		try {
			// If the host activity does not implement FragmentCallListener, the cast's exception
			// is swallowed and fragListener stays null.
			fragListener = (FragmentCallListener) activity;
		} catch (Exception e) {
		}
		super.onAttach(activity);
	}
	
}

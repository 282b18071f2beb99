/*
 * Drives the home screen: a date banner over three swipeable cover pages, two shortcut tiles, and
 * a three-tab data area that shows today's records, a seven-day chart of the chosen measurement
 * type, and the user's course. refreshDisplay rebuilds all of these from the local record database
 * and the personal config. It runs on start, after a menu change and when the sync dialog reports
 * its dismissal. The refresh icon starts a sync chain: worker threads post records and fetch pages
 * over HTTP, then each sends one numbered message to mHandler, which starts the next worker,
 * updates the progress dialog and finally saves the per-type fetch state to a serialized file. The
 * counters, the fetch state and the record list are fields shared by the workers, the handler and
 * the views. setContents must bind the views before onStart calls refreshDisplay, and onPause
 * saves the pager positions that the next refresh restores.
 */
package com.zalrelix.function.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.common.chart.BGChart;
import com.zalrelix.common.chart.BPChart;
import com.zalrelix.common.chart.PSAChart;
import com.zalrelix.common.dataclass.FetchRecordContext;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.DrugDB;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDB;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.WeCareCourseDB;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyLunarDate;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.SquareLinearLayout;
import com.zalrelix.function.bloodglucose.BGActivity;
import com.zalrelix.function.bloodpressure.BPActivity;
import com.zalrelix.function.course.SchemaMainActivity;
import com.zalrelix.function.psa.PSAActivity;
import com.zalrelix.function.test.TestMainActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home screen. It uses mContext, mLocalUserDataService and mMainActivity without
 * declaring them, so they come from WeCareMainBaseFragment's class chain, and it overrides the
 * base hooks setContents and setListeners to bind and wire its views.
 */
public class WeCareMainFragment1 extends WeCareMainBaseFragment {
	
	private static String TAG_WeCare1Fragment = "WeCareMainFragment1";
	
	/**
	 * Argument key under which newInstance stores the title in the fragment's argument bundle.
	 */
	private static String EXTRA_TITLE = "title";
	/**
	 * Page indices of the data-area pager. They match the order in which refreshDataArea adds
	 * today's records, the chart and the course page, and the order of the tabs tv_3211, tv_3212
	 * and tv_3213.
	 */
	public static final int DATAAREA_INDEX_1 = 0;
	public static final int DATAAREA_INDEX_2 = 1;
	public static final int DATAAREA_INDEX_3 = 2;
	
	private LinearLayout ll_1;
	
	/**
	 * Date banner: tv_1211 shows the date, tv_1212 the lunar date, and iv_refresh starts the
	 * upload-then-fetch sync; all are looked up in setContents.
	 */
	private LinearLayout ll_11;
	private LinearLayout ll_12;
	private LinearLayout ll_121;
	private TextView tv_1211;
	private TextView tv_1212;
	private ImageView iv_refresh;	
	
	/**
	 * Shortcut tiles: a click on ll_21 opens the manual input screen for the configured type and a
	 * long click opens the type menu, while ll_22 opens the test screen.
	 */
	private LinearLayout ll_2;
	private SquareLinearLayout ll_21, ll_22;
	private ImageView iv_211, iv_221;
	private TextView tv_211, tv_221;

	/**
	 * Data area: three tab labels above the pager vp_3221, whose pages refreshDataArea rebuilds;
	 * ll_322 gets the theme selector and only shows a toast when clicked.
	 */
	private LinearLayout ll_3;
	private LinearLayout ll_32;
	private LinearLayout ll_321;
	private TextView tv_3211;
	private TextView tv_3212;
	private TextView tv_3213;
	private LinearLayout ll_322;
	private ViewPager vp_3221;
	
	/**
	 * Cover pager, its container of indicator dots, and one dot per cover page; refreshCoverPages
	 * recreates the dots and the pager listener moves the focused dot.
	 */
	private ViewPager mViewPager;// GuidePage
	private ViewGroup mViewPoints;	
	private ImageView[] mImageViews;	

	/**
	 * Prebuilt page views for the two pagers. Each refresh replaces the list and then sets a new
	 * adapter that reads the field, so the list must be assigned before its adapter is set.
	 */
	private ArrayList<View> mCoverPageViews;
	private ArrayList<View> mDataAreaPageViews;
	
	/**
	 * Pager positions, copied from the pagers in onPause and in the page listeners, and restored
	 * by refreshCoverPages and refreshDataArea after the pages are rebuilt.
	 */
	private int mCurrentCoverPage = 0;
	private int mCurrentDataPage = 0;	
	
	/**
	 * Kept so onPause can dismiss a menu that is still showing; checkedItemId is the menu entry
	 * that matches the current manual input type.
	 */
	private PopupMenu mPopupMenu;
	private int checkedItemId;
	
	/**
	 * Scroll position and top offset of today's record list. Both are zeroed when an input screen
	 * returns RESULT_OK, and refreshTodayRecords restores them only when the offset is non-zero.
	 */
	private int mPositionInListView = 0;
	private int mTopOffset = 0; 
	/**
	 * Rows for today's list, each a map with the keys str_time, str_timeperiod and str_record;
	 * getData1 builds it and MyDailyRecordAdaptor reads it on every call.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyDailyRecordAdaptor mAdaptor;
	
	private DrugTypeDBHelper mDrugTypeDBHelper;

	/**
	 * Worker for one page of drugs; each start interrupts the previous worker and replaces it.
	 */
	private Thread mThreadFetchDrugs; 
	private DrugDBHelper myDrugsDBHelper;

	/**
	 * Workers for the upload and for one page of the record fetch; mHandler starts each next step
	 * and clears these references when a step ends or fails.
	 */
	private Thread mThreadUploadDailyRecords;
	private Thread mThreadFetchDailyRecords;
	/**
	 * Counters written by the worker threads and read by mHandler to build the result toasts;
	 * resetCounts zeroes them when a sync starts, is cancelled or ends.
	 */
	private _MyCounts mCountsFetchDrugs;
	private _MyCounts mCountsUploadDailyRecord;
	/**
	 * Per-type fetch state (current type index, paging counts, last-fetch flags and timestamps).
	 * It carries over from page to page and from type to type, and is serialized to
	 * mFullSerializeFileName once every type has been handled.
	 */
	private FetchRecordContext mFetchRecordContext;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;

	/**
	 * Progress dialog of a running sync. It is null when no dialog is shown, which is how
	 * showProgressingDialog decides whether to create one.
	 */
	private MyProgressingDialog mMyProgressingDialog;
	
    /**
     * Drugs requested per page. A shorter page marks the last batch, and the same number divides
     * the running index to give each drug's type id.
     */
    public final static int PAGESIZE_FETCH_DRUGS = 16;
    /**
     * Records requested per page for one record type: 64, since the multiplier is 1.
     */
    public final static int PAGESIZE_FETCH_DAILYRECORDS = 64*1;
    
    /**
     * Name of the serialized fetch state file. onActivityCreated builds its full path, which is
     * used both for reading and for saving.
     */
    public String mFetchRecordContextFileName = "zalrelix_sync.ser";
    public String mFullSerializeFileName = null;
    
	   /**
     * Create a new instance of this fragment, providing "title" as an
     * argument.
     */
    public static final WeCareMainFragment1 newInstance(String title) {
    	WeCareMainFragment1 f = new WeCareMainFragment1();

        // A bundle sized for two entries carries the title as the fragment's arguments, which the
        // framework keeps when it recreates the fragment.
        Bundle bdl = new Bundle(2);
        bdl.putString(EXTRA_TITLE, title);
        f.setArguments(bdl);

        return f;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d(TAG_WeCare1Fragment, "---onCreate");
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG_WeCare1Fragment, "---onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wecare_1_frame, null);    
        return view;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_WeCare1Fragment, "---onActivityCreated");
		
		// Helpers, counters and fetch state are created here, before onStart calls refreshDisplay,
		// which reads the record helper to fill the data area.
		this.mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext);
		this.mDrugTypeDBHelper = new DrugTypeDBHelper(mContext);
		this.myDrugsDBHelper = new DrugDBHelper(getActivity());
		
		mThreadFetchDrugs = null;
		mThreadUploadDailyRecords = null;
		mThreadFetchDailyRecords = null;
		
		mCountsFetchDrugs = new _MyCounts();
		mCountsUploadDailyRecord = new _MyCounts();
		
		// Resolves the state file under the app's file path constant; saveFetchRecordContext later
		// writes to the same path.
		mFullSerializeFileName = MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_FILE, mFetchRecordContextFileName);
		
		// readFetchRecordContext returns null when the file is missing, unreadable or holds a
		// class it refuses, and a fresh context then starts the fetch state from scratch.
		mFetchRecordContext = readFetchRecordContext(mFullSerializeFileName);
		if (mFetchRecordContext == null) {
			mFetchRecordContext = new FetchRecordContext();
		}
		
		mMyProgressingDialog = null;
	}
    
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_WeCare1Fragment, "---onStart");
		
		// Rebuilds cover pages, shortcuts and data area each time the fragment starts, so records
		// changed on other screens show up on return.
		refreshDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_WeCare1Fragment, "---onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_WeCare1Fragment, "---onPause");

		// Saving the current pages lets the next refreshDisplay, which recreates both pager
		// adapters, return the user to the same pages.
		mCurrentCoverPage = mViewPager.getCurrentItem();
		mCurrentDataPage = vp_3221.getCurrentItem();
		
		// A popup anchored to this fragment's view is dismissed so it does not stay open over the
		// paused screen.
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_WeCare1Fragment, "---onStop");
	}
	
	@Override
	public void onDestroyView() {
        super.onDestroyView();
		Log.d(TAG_WeCare1Fragment, "---onDestroyView");
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_WeCare1Fragment, "---onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_WeCare1Fragment, "---onDetach");
	}

	@Override
	public void setContents() {
		super.setContents();
		
		// Looks up every view from the inflated layout. All refresh methods and listeners use
		// these fields, so this must run before setListeners and before onStart.
		ll_1 = (LinearLayout) getView().findViewById(R.id.ll_1);			
			
		ll_11 = (LinearLayout) getView().findViewById(R.id.ll_11);
		ll_12 = (LinearLayout) getView().findViewById(R.id.ll_12);
		ll_121 = (LinearLayout) getView().findViewById(R.id.ll_121);
		tv_1211 = (TextView) getView().findViewById(R.id.tv_1211);
		tv_1212= (TextView) getView().findViewById(R.id.tv_1212);
		iv_refresh = (ImageView) getView().findViewById(R.id.iv_refresh);

		ll_2 = (LinearLayout) getView().findViewById(R.id.ll_2);
		ll_21 = (SquareLinearLayout) getView().findViewById(R.id.ll_21);	
		iv_211 = (ImageView) getView().findViewById(R.id.iv_211);
		tv_211 = (TextView) getView().findViewById(R.id.tv_211);

		ll_22 = (SquareLinearLayout) getView().findViewById(R.id.ll_22);	
		iv_221 = (ImageView) getView().findViewById(R.id.iv_221);
		tv_221 = (TextView) getView().findViewById(R.id.tv_221);

		ll_3 = (LinearLayout) getView().findViewById(R.id.ll_3);
		ll_32 = (LinearLayout) getView().findViewById(R.id.ll_32);
		ll_321 = (LinearLayout) getView().findViewById(R.id.ll_321);
		tv_3211 = (TextView) getView().findViewById(R.id.tv_3211);
		tv_3212 = (TextView) getView().findViewById(R.id.tv_3212);
		tv_3213 = (TextView) getView().findViewById(R.id.tv_3213);
		ll_322 = (LinearLayout) getView().findViewById(R.id.ll_322);
		
		vp_3221 = (ViewPager) getView().findViewById(R.id.vp_3221);
		
		mViewPager = (ViewPager) getView().findViewById(R.id.guidePages);  
		mViewPoints = (ViewGroup) getView().findViewById(R.id.viewGroup);
		
		// set the theme
		iv_refresh.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_22.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_322.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		// Highlights the tab of the saved data page, so the tabs match the page that
		// refreshDataArea later selects.
		this.refreshDataAreaTabs(mCurrentDataPage);
	}
	
    @Override
	public void setListeners() {
		super.setListeners();
		// The refresh icon starts the sync chain: upload local records, then fetch each record
		// type from the server.
		iv_refresh.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  //do sync up: upload + fetch;
	    	  startSyncThreads();
	      }
	  	});
		// A click opens the input screen for the configured manual input type; startInputAction
		// picks the activity and the request code.
		ll_21.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  startInputAction(mLocalUserDataService.mPersonalConfig.manual_input_type);
	      }
	  	});		
		// A long click opens the menu for choosing the manual input type; returning true consumes
		// the event, so no click follows.
		ll_21.setOnLongClickListener(new View.OnLongClickListener() {
	      @Override
	      public boolean onLongClick(View view) {
	    	  showPopupMenu(mContext, view);
	    	  return true;
	      }
	  	});		
		// Opens the test screen without waiting for a result.
		ll_22.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  Intent intent = new Intent(getActivity(), TestMainActivity.class);
		    	  startActivity(intent);
		      }
		  	});		
		ll_322.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  Toast.makeText(mContext, "ll_322", Toast.LENGTH_LONG).show();
		      }
		  	});		

		// Keeps the indicator dots and the banner text color in step with the cover page being
		// shown.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Unfocuses every dot except the selected one, which the next statement focuses.
				for (int i = 0; i < mImageViews.length; i++){
					if (position != i) 
						mImageViews[i].setBackgroundResource(R.drawable.ic_wecare_page_indicator);
					}
				
				mImageViews[position].setBackgroundResource(R.drawable.ic_wecare_page_indicator_focused);
				mCurrentCoverPage = position;
				// Darkcyan text on cover pages 0 and 2 and white on every other page;
				// refreshCoverPages applies the same rule after a rebuild.
				switch(mCurrentCoverPage) {  
				    case 0:  
				    case 2:
				    	tv_1211.setTextColor(mContext.getResources().getColor(R.color.darkcyan));
				    	tv_1212.setTextColor(mContext.getResources().getColor(R.color.darkcyan));			    	
						break;  
					default:
				    	tv_1211.setTextColor(mContext.getResources().getColor(R.color.white));
				    	tv_1212.setTextColor(mContext.getResources().getColor(R.color.white));			    	
						break;
				}  				
			}
    
		});
		// Swipes in the data pager update mCurrentDataPage and the tab highlight.
		vp_3221.setOnPageChangeListener(new DataAreaPageChangeListener());		
	
		// Tapping a tab records the page, highlights the tab and moves the pager. A tab that is
		// already current does nothing. The pager listener then sees no change, because
		// mCurrentDataPage already equals the new index.
		tv_3211.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  if (mCurrentDataPage != DATAAREA_INDEX_1) {
		    		  mCurrentDataPage = DATAAREA_INDEX_1;
		    		  refreshDataAreaTabs(mCurrentDataPage);
		    		  vp_3221.setCurrentItem(mCurrentDataPage);
		    	  }
		      }
		  	});	
		tv_3212.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  if (mCurrentDataPage != DATAAREA_INDEX_2) {
		    		  mCurrentDataPage = DATAAREA_INDEX_2;
		    		  refreshDataAreaTabs(mCurrentDataPage);
		    		  vp_3221.setCurrentItem(mCurrentDataPage);
		    	  }
		      }
		  	});		
		tv_3213.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  if (mCurrentDataPage != DATAAREA_INDEX_3) {
		    		  mCurrentDataPage = DATAAREA_INDEX_3;
		    		  refreshDataAreaTabs(mCurrentDataPage);
		    		  vp_3221.setCurrentItem(mCurrentDataPage);
		    	  }
		      }
		  	});		
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		//Only Handle the Required return (requestCode)
		Log.d(TAG_WeCare1Fragment, "---onActivityResult, requestCode=" + requestCode);
		// startInputAction uses request codes 1002, 1101 and 1701 for the glucose, pressure and
		// PSA input screens.
		switch (requestCode) {
			case 1002:
			case 1101:
			case 1701:
				// -1 is Activity.RESULT_OK; clearing the saved scroll makes the next rebuild of
				// today's list start at the top.
				if (resultCode == -1) {
					//reset the list position of today's records
					mPositionInListView = 0;
					mTopOffset = 0;
				}
				break;
			// A 1601 result carrying mMenuChanged set to true reloads the personal config and
			// redraws the whole screen; a null intent or a false flag changes nothing.
			case 1601:
				if (data != null) {
					boolean mMenuChanged = data.getBooleanExtra("mMenuChanged", false);
					if (mMenuChanged) {
						refreshPersonalConfig();
						refreshDisplay();
					}
				}
				break;
			default:
				break;
		}
	}  
	
	/**
	 * The real entry to draw the subframe
	*/
	public void refreshDisplay() {
		// Rebuilds the three areas: cover pages with the date banner, the shortcut labels, and the
		// three data pages, each from the current personal config and local records.
		refreshCoverPages();
		refreshShortcuts();
		refreshDataArea();
	}

	/**
	 * Zeroes both counter sets and resets the fetch state; it is called when a sync starts, when
	 * the dialog is cancelled and when the dialog is dismissed.
	 */
	public void resetCounts() {
		mCountsFetchDrugs.reset();
		mCountsUploadDailyRecord.reset();
		mFetchRecordContext.reset();
	}
	
	/**
	 * The dialog is created once per sync and then reused: later calls only change its message, so
	 * each step of the chain can report progress without stacking dialogs.
	 */
	private void showProgressingDialog(String str_msg) {
		if (mMyProgressingDialog == null) {
			// The dismissal callback redraws the whole screen so that records stored during the
			// sync appear.
			mMyProgressingDialog = new MyProgressingDialog(mContext,
				new MyProgressingDialog.MyProgressingDialogListener() {
					@Override
					public void onDismiss() {
						refreshDisplay();
					}
					
				}
			);

			// The back key cannot cancel the dialog; the cancel listener below runs only if code
			// cancels it.
			mMyProgressingDialog.setCancelable(false);
			mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling shuts down the shared HTTP client's connections and clears its
					// static reference, then resets the counters and tells the user the sync was
					// cancelled.
					MyHttpUtility.httpClient.getConnectionManager().shutdown();
					MyHttpUtility.httpClient = null;			

					resetCounts();
					Toast.makeText(mContext, getString(R.string.info_sync) + getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
				}				
	       });
			mMyProgressingDialog.show();
			mMyProgressingDialog.showMessage(str_msg);
		}
		else {
			mMyProgressingDialog.showMessage(str_msg);
		}
	}

	/**
	 * Resets the counters only when a dialog exists, then always clears the field so the next
	 * showProgressingDialog creates a new dialog.
	 */
	private void dismissProgressingDialog() {
		if (mMyProgressingDialog != null) {
			resetCounts();
			
			mMyProgressingDialog.dismiss();
		}

		mMyProgressingDialog = null;
	}
	
	/**
	 * Starts a sync only when the user is not offline and a network is available; otherwise it
	 * only shows a no-network toast. The upload runs first, and mHandler chains the fetch after
	 * it.
	 */
	private void startSyncThreads() {
		if ((!mLocalUserDataService.isoffline) && MyHttpUtility.hasNetwork(mContext)) {
			resetCounts();
			showProgressingDialog(getString(R.string.info_upload_dailyrecord));
			
			startThreadUploadDailyRecords();
		}
		else {
        	Toast.makeText(mContext, R.string.error_no_network, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Interrupts and drops any earlier upload worker, then starts a new thread on the shared
	 * runnable; the two start methods below follow the same pattern.
	 */
	private void startThreadUploadDailyRecords() {
		if (mThreadUploadDailyRecords != null) {
			mThreadUploadDailyRecords.interrupt();
			mThreadUploadDailyRecords = null;
		}
		mThreadUploadDailyRecords = new Thread(runnableUploadDailyRecords);
		mThreadUploadDailyRecords.start();
	}
	
	private void startThreadFetchDailyRecords() {
		if (mThreadFetchDailyRecords != null) {
			mThreadFetchDailyRecords.interrupt();
			mThreadFetchDailyRecords = null;
		}
		mThreadFetchDailyRecords = new Thread(runnableFetchDailyRecords);
		mThreadFetchDailyRecords.start();
	}

	private void startThreadFetchDrugs() {
		if (mThreadFetchDrugs != null) {
			mThreadFetchDrugs.interrupt();
			mThreadFetchDrugs = null;
		}
		mThreadFetchDrugs = new Thread(runnableFetchDrugs);
		mThreadFetchDrugs.start();
	}
	
	/**
	 * Posts the records that readMyDailyRecords returns, one request each, and writes the server's
	 * id back into each local row. It reports one message: 0 after all records, 2 on a network
	 * error, 3 on an unexpected server code, 4 on bad JSON, 5 on code 10, or 6 when there is
	 * nothing to upload.
	 */
	private Runnable runnableUploadDailyRecords = new Runnable() {
		@Override
		public void run() {
			// The second argument false selects which of the user's records are read; their count
			// becomes the total shown in the result toast.
			MyDailyRecordsDB[] r_dailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), false);
			String str_result = null; // http.post response
			JSONObject jsonHttpResponse;
			Message r_msg;
			
			int r_code = 0;
			String r_response = null;
			String r_data = null;
			int r_recordid = 0;
			String str_testdata = null;
			
			mCountsUploadDailyRecord.reset();
			mCountsUploadDailyRecord.mCount_Total = r_dailyrecords.length;			
			
			r_msg = new Message();
			r_msg.what = 0;				
			if (r_dailyrecords.length != 0) {//upload daily records
				long r_tmp_ts1 = MyTimeUtility.getCurrentTimestamp();				
				for (int i = 0; i < r_dailyrecords.length; i++) {
					// Each request carries the user id, the access token, the action
					// createtestdata and the record as JSON text.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
					map.put("accesstoken", mLocalUserDataService.accesstoken);
					map.put("action", "createtestdata");
					str_testdata = MyTimeUtility.getJsonOfMyDailyRecordsDB(r_dailyrecords[i]);
					map.put("testdata", str_testdata);										
					
					str_result = MyHttpUtility.post(WeCareConstants.URL_TESTDATA, map);

					// MyHttpUtility.post marks a transport failure with an error: prefix; the loop
					// stops at the first such failure, and the records after it are not sent in
					// this run.
					if (str_result.startsWith("error:")) {//no network
						r_msg = new Message();
						r_msg.what = 2; //no network						
						mHandler.sendMessage(r_msg);					
						return;
					}
					else {
						try {
							jsonHttpResponse = new JSONObject(str_result);
							r_code = jsonHttpResponse.getInt("code");
							r_response = jsonHttpResponse.getString("msg"); 
							Log.i(TAG_WeCare1Fragment, "http-post: code -> " + r_code);
							Log.i(TAG_WeCare1Fragment, "http-post: msg -> " + r_response);
							// Code 0 counts a success; code 10 stops the upload without counting a
							// failure; any other code counts one failure and stops.
							switch(r_code) {
							case 0:
								r_msg = new Message();
								r_msg.what = 0; // OK
								mCountsUploadDailyRecord.mCount_OK++;
								// When the server returns data, its testdataid becomes the local
								// record id and the row is updated, so the local copy carries the
								// server's id.
								if (!jsonHttpResponse.isNull("data")) {
									r_data = jsonHttpResponse.getString("data");
									Log.i(TAG_WeCare1Fragment, "http-post: data -> " + r_data);
									JSONObject jsonData = new JSONObject(r_data);
									r_recordid = jsonData.getInt("testdataid");
									r_dailyrecords[i].setRecordid(r_recordid);
									mMyDailyRecordsDBHelper.updateMyDailyRecord(r_dailyrecords[i]);
								}
								
								break;
							case 10:
								r_msg = new Message();
								r_msg.what = 5;
								break;
							default:
								r_msg = new Message();
								r_msg.what = 3;
								mCountsUploadDailyRecord.mCount_Failure++;							
								break;
							}
							
							// Any message other than 0 ends the loop at once; records after the
							// failing one are not sent.
							if (r_msg.what != 0) {
								mHandler.sendMessage(r_msg);
								return;
							}
						} catch (JSONException e) {
							// A response that is not the expected JSON ends the upload with
							// message 4.
							r_msg = new Message();
							r_msg.what = 4; // ERROR: data format wrong.
							
							mHandler.sendMessage(r_msg);
							e.printStackTrace();
	
							return;
						};
					}
				}
				// Start, end, duration and record count of the upload are stored in the saved
				// context under fixed keys; for example, a 3-record upload that takes 1200 ms
				// stores 1200 under the r_tmp_upload_ts key.
				long r_tmp_ts2 = MyTimeUtility.getCurrentTimestamp();
				long r_tmp_upload_ts = r_tmp_ts2 - r_tmp_ts1;
				
				Log.d(TAG_WeCare1Fragment, "-runnableUploadDailyRecords, currenttime=" + r_tmp_ts1);
				Log.d(TAG_WeCare1Fragment, "-runnableUploadDailyRecords, currenttime2=" + r_tmp_ts2);
				Log.d(TAG_WeCare1Fragment, "-runnableUploadDailyRecords, r_dailyrecords.length=" + r_dailyrecords.length);
				mLocalUserDataService.updateStringKeyToSavedContext("runnableUploadDailyRecords_currenttime1", String.valueOf(r_tmp_ts1));
				mLocalUserDataService.updateStringKeyToSavedContext("runnableUploadDailyRecords_currenttime2", String.valueOf(r_tmp_ts2));
				mLocalUserDataService.updateStringKeyToSavedContext("runnableUploadDailyRecords_r_tmp_upload_ts", String.valueOf(r_tmp_upload_ts));
				mLocalUserDataService.updateStringKeyToSavedContext("runnableUploadDailyRecords_r_dailyrecords.length", String.valueOf(r_dailyrecords.length));

				// Sends the last message from the loop; its what is 0 here, because every other
				// value already returned from inside the loop.
				mHandler.sendMessage(r_msg);
			}
			else { //no daily records, continue fetch other records
				// With nothing to upload, message 6 moves straight on to fetching.
				r_msg = new Message();
				r_msg.what = 6; 				
				mHandler.sendMessage(r_msg);
			}			
		}                       
	};
	
	/**
	 * Fetches one page of records of the type at mTypeCurrent and tells the handler how to
	 * continue: 50 when the type is finished, 51 for another page, 55 when the server has no
	 * records or answers code 9, 56 when the type is skipped, and 52, 53 or 54 on network, server
	 * or JSON errors.
	 */
	private Runnable runnableFetchDailyRecords = new Runnable() {
		@Override
		public void run() {
			//http post: get records from server
			String result = null;
			JSONObject jsonHttpResponse;
			Message r_msg;
			JSONArray r_dailyrecords;
			int r_total = 0;
			long r_ts = 0;
		    int r_code = 0;
		    String r_response;
		    int length = 0;

			r_msg = new Message();
			r_msg.what = 50;
			
			// A type whose last-fetch flag is true is skipped without a request; the handler then
			// moves on to the next type.
			if (mFetchRecordContext.mLasttimefetch_flags[mFetchRecordContext.mTypeCurrent] == true) { //already fetched this type
				r_msg.what = 56; //FETCH-OK					
				mHandler.sendMessage(r_msg);
			}
			else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
				map.put("accesstoken", mLocalUserDataService.accesstoken);
				map.put("action", WeCareConstants.ACTION_BATCHFETCHTESTDATA);
				map.put("patientuserid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
				map.put("testtype", String.valueOf(mFetchRecordContext.mTypes[mFetchRecordContext.mTypeCurrent]));
				Log.i(TAG_WeCare1Fragment, "mFetchRecordContext.current_pos = "+mFetchRecordContext.mTypeCurrent);
				Log.i(TAG_WeCare1Fragment, "testtype = "	+ mFetchRecordContext.mTypes[mFetchRecordContext.mTypeCurrent]);
				// A zero timestamp means the type was never fetched, so the query starts 365 days
				// back (365*24*3600*1000 = 31,536,000,000 ms); otherwise it starts at the stored
				// last-fetch time.
				if (mFetchRecordContext.mLasttimefetch_tss[mFetchRecordContext.mTypeCurrent] == 0) {// the first time ?
					r_ts = MyTimeUtility.getCurrentTimestamp() - 365L*24*3600*1000; //365 days ago
				} else {
					r_ts = mFetchRecordContext.mLasttimefetch_tss[mFetchRecordContext.mTypeCurrent];
				}
				// Timestamps here are in milliseconds but the request sends seconds, hence the
				// division by 1000.
				map.put("ts", String.valueOf(r_ts/1000));
				Log.i(TAG_WeCare1Fragment, "ts = " + r_ts);
				
				// start is the number of records of this type already received, so each request
				// asks for the next page of up to 64.
				map.put("start", String.valueOf(mFetchRecordContext.getCurrentSyncupCounts().mIndex));
				map.put("size", String.valueOf(PAGESIZE_FETCH_DAILYRECORDS));
				
				Log.i(TAG_WeCare1Fragment, "http-post: URL -> " + WeCareConstants.URL_TESTDATA);
				result = MyHttpUtility.post(WeCareConstants.URL_TESTDATA, map);

				if (result.startsWith("error:")) {//no network
					r_msg.what = 52;  // no network
					
					mHandler.sendMessage(r_msg);
				}
				else {
					try {
						jsonHttpResponse = new JSONObject(result);
						r_code = jsonHttpResponse.getInt("code");
						r_response = jsonHttpResponse.getString("msg");
						Log.i(TAG_WeCare1Fragment, "http-post: code -> " + r_code);
						Log.i(TAG_WeCare1Fragment, "http-post: msg -> " + r_response);
						// The server code travels in arg1 so that the handler's error toast can
						// show it; for a network error arg1 stays 0.
						r_msg.arg1 = r_code;
		
						switch(r_code) {
						case 0:
							if (!jsonHttpResponse.isNull("data")) {
								// total is the server's count of matching records, stored per type
								// so the final toast can sum the totals.
								r_total = jsonHttpResponse.getInt("total");
								Log.i(TAG_WeCare1Fragment, "http-post: r_total -> " + r_total);
								mFetchRecordContext.getCurrentSyncupCounts().mCount_Total = r_total;
	
								// With zero matches the type is done at once; message 55 advances
								// to the next type without setting this type's flag or timestamp.
								if (r_total == 0) {
									r_msg.what = 55; //FETCH-OK					
									mHandler.sendMessage(r_msg);									
									return;
								}
	
								String r_data = jsonHttpResponse.getString("data");
								// Wraps the data text in an object so JSONObject can parse it and
								// the array can be read under the data key.
								String r_data1 = "{ \"data\": " + r_data +"}";
								JSONObject jsonData = new JSONObject(r_data1);		
								r_dailyrecords = jsonData.getJSONArray("data");
							
								length = r_dailyrecords.length();
								Log.i(TAG_WeCare1Fragment, "http-post: length -> " + length);
								// Advances the paging index by the page length, and the page whose
								// index reaches the total is the last. Example with total 150:
								// pages of 64, 64 and 22 move the index to 64, 128 and 150, and
								// only the third sets isLastBatch.
								mFetchRecordContext.getCurrentSyncupCounts().mIndex += length;
								Log.i(TAG_WeCare1Fragment, "mFetchRecordContext.getCurrentSyncupCounts().mIndex=" + mFetchRecordContext.getCurrentSyncupCounts().mIndex + ", length="+length);
								
								if (mFetchRecordContext.getCurrentSyncupCounts().mIndex == mFetchRecordContext.getCurrentSyncupCounts().mCount_Total)
									mFetchRecordContext.getCurrentSyncupCounts().isLastBatch = true;									
								
								// The page is stored locally before the message is sent, so the
								// next request, started by the handler, begins only after these
								// inserts finish.
								upldateLocalMyDailyRecordsDB(r_dailyrecords);
							}
							
							// When data is null, isLastBatch keeps its earlier value and alone
							// decides between 50 and 51.
							if (mFetchRecordContext.getCurrentSyncupCounts().isLastBatch) {
								r_msg.what = 50; //finish the current record type
							}
							else { //get more records of the current record type
								r_msg.what = 51;
							}										
							break;
						// Code 9 ends this type the same way as an empty result.
						case 9:
							r_msg.what = 55;
							break;
						default:
							r_msg.what = 53;
							break;
						}
					} catch (JSONException e) {
						// Malformed JSON yields 54; arg1 holds the server code only if the code
						// was parsed before the failure.
						r_msg.what = 54;
						e.printStackTrace();
					};
	
					mHandler.sendMessage(r_msg);
				}	//if (result.startsWith("error:"))	
			} //if (mFetchRecordContext.mLasttimefetch_flags[mFetchRecordContext.mTypeCurrent] == true)
		}
	};
	
	/**
	 * Fetches one page of up to 16 drugs starting at mCountsFetchDrugs.mIndex, inserts each drug
	 * and, where needed, a placeholder drug type. It reports 10 when the last page has arrived, 11
	 * for another page, 12 on a network error, 13 on any non-zero code and 14 on bad JSON.
	 */
	private Runnable runnableFetchDrugs = new Runnable() {
		@Override
		public void run() {
			//http post: get fetchResult from server
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
			map.put("accesstoken", mLocalUserDataService.accesstoken);
			map.put("action", "fetch");
			map.put("index", String.valueOf(mCountsFetchDrugs.mIndex));
			map.put("count", String.valueOf(PAGESIZE_FETCH_DRUGS));
			
			String result = MyHttpUtility.post(WeCareConstants.URL_DRUG, map);
			Message r_msg;
			
			r_msg = new Message();
			if (result.startsWith("error:")) {//no network
				r_msg.what = 12;
				mHandler.sendMessage(r_msg);
			}
			else {
				JSONObject jsonHttpResponse;
				try {
					jsonHttpResponse = new JSONObject(result);
					int r_code = jsonHttpResponse.getInt("code");
					String r_response = jsonHttpResponse.getString("msg");
					Log.i(TAG_WeCare1Fragment, "http-post: code -> " + r_code);
					Log.i(TAG_WeCare1Fragment, "http-post: msg -> " + r_response);
		
					if (!jsonHttpResponse.isNull("data")) {
						String r_data = jsonHttpResponse.getString("data");
						String r_data1 = "{ \"data\": " + r_data +"}";

						JSONObject jsonData = new JSONObject(r_data1);
						JSONArray r_druglist = jsonData.getJSONArray("data");
						
						int length = r_druglist.length();
						// A page with fewer than 16 entries is taken as the last one; a full final
						// page needs one more request before a shorter page ends the fetch.
						if (length < PAGESIZE_FETCH_DRUGS){
							mCountsFetchDrugs.isLastBatch = true;
						}
						Log.i(TAG_WeCare1Fragment, "mCountsFetchDrugs.mIndex=" + mCountsFetchDrugs.mIndex + ", length="+length);						
						// The index advances before the loop, so the type id below is computed
						// from the new index; mCount_OK mirrors it as the number of drugs
						// received.
						mCountsFetchDrugs.mIndex += length;
						mCountsFetchDrugs.mCount_OK = mCountsFetchDrugs.mIndex;
						JSONObject oj;

						int drugid;
						String drugname;
						String drugenglishname;
						String productcode;
						String productenglishname;
						String drugcode;
						String drugcodeinter;
						String barcode;
						String productname;
						String productcodeinter;
						String nickname;
						String abbrev;
						String type;
						String description;
						String functionality;
						int cat1, cat2, cat3;

						for (int i = 0; i < length; i++) {
							oj = r_druglist.getJSONObject(i);	
							drugid = oj.getInt("drugid");
							drugname = oj.getString("drugname");
							drugenglishname = oj.getString("drugenglishname");
							productcode = oj.getString("productcode");
							productenglishname = oj.getString("productenglishname");
							drugcode = oj.getString("drugcode");
							drugcodeinter = oj.getString("drugcodeinter");
							barcode = oj.getString("barcode");
							productname = oj.getString("productname");
							productcodeinter = oj.getString("productcodeinter");
							nickname = oj.getString("nickname");
							abbrev = oj.getString("abbrev");
							type = oj.getString("type");
							description = oj.getString("description");
							functionality = oj.getString("functionality");
							
							cat1 = oj.getInt("cat1");
							cat2 = oj.getInt("cat2");
							cat3 = oj.getInt("cat3");
				        	
							DrugDB r_drug = new DrugDB();
							// Example: after a first full page mIndex is already 16, so entries 0
							// to 15 give (16+0)/16 through (16+15)/16, which is type 1 for all of
							// them; a second full page gives type 2.
							r_drug.setDrugtype_id((mCountsFetchDrugs.mIndex + i)/PAGESIZE_FETCH_DRUGS); //drugs are grouped by mIndex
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

				        	myDrugsDBHelper.insertDrug(r_drug);
				        	//check the drugtype table
				        	if (mDrugTypeDBHelper.readDrugType(r_drug.getDrugtype_id()) == null) { //set a virtual drugtype
				        		DrugTypeDB r_drugtype = new DrugTypeDB();
				        		r_drugtype.drugtype_id = r_drug.getDrugtype_id();
				        		// The placeholder name embeds the type id, so type 2 gives
				        		// "drugtype:2, drugtype unknown".
				        		r_drugtype.drugtype_name = "drugtype:" + r_drug.getDrugtype_id() + ", drugtype unknown" ;
				        		mDrugTypeDBHelper.insertDrugType(r_drugtype);
				        	}
						}
					}
					
					// The response code is checked only after the drugs are stored, so a page with
					// data and a non-zero code is still saved locally before 13 is reported.
					switch(r_code) {
					case 0:
						if (mCountsFetchDrugs.isLastBatch == true) {
							r_msg.what = 10; //finish
						}
						else {
							r_msg.what = 11; //one batch
						}
						break;
					case 9:
						r_msg.what = 13;
						break;
					default:
						r_msg.what = 13;
						break;
					}
					
				} catch (JSONException e) {
					r_msg.what = 14;
					e.printStackTrace();
				};

				mHandler.sendMessage(r_msg);
			}			
		}
	};
	
	/**
	 * Runs the sync chain on the looper of the thread that created the fragment. Each worker ends
	 * by sending one message, and this switch decides whether to start the next worker, change the
	 * dialog message, save the fetch state, or finish with a toast and dismiss the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Upload finished: show its counts, switch the dialog message to fetching and
				// start the fetch worker.
				case 0:
					//UPLOAD daily records OK
					if (mThreadUploadDailyRecords != null) {
						mThreadUploadDailyRecords.interrupt();
						mThreadUploadDailyRecords = null;
					}

					Log.i(TAG_WeCare1Fragment, getString(R.string.info_sync) + getString(R.string.info_dailyrecord) + getString(R.string.info_success) + " (" +
						mCountsUploadDailyRecord.mCount_OK + ", "+getString(R.string.info_failure)+mCountsUploadDailyRecord.mCount_Failure+")");
					
					if (mCountsUploadDailyRecord.mCount_Total!=0) {
						Toast.makeText(mContext, getString(R.string.info_dailyrecord) + getString(R.string.info_sync) + getString(R.string.info_success) + "(" +
								mCountsUploadDailyRecord.mCount_OK + ", "+getString(R.string.info_failure)+mCountsUploadDailyRecord.mCount_Failure+")", Toast.LENGTH_LONG).show();
					}

					showProgressingDialog(getString(R.string.info_fetch_dailyrecord));
					startThreadFetchDailyRecords();
					break;
					
				// Drug fetch finished; the count shown is the number of drugs received.
				case 10:
					//Drugs sync OK
					Toast.makeText(mContext, getString(R.string.info_drugs) + getString(R.string.info_sync_success) + "(" + 
							mCountsFetchDrugs.mCount_OK  + ")", Toast.LENGTH_LONG).show();

					dismissProgressingDialog();
					break;
				// Another page of drugs is pending; a new worker requests it from the advanced
				// index.
				case 11:
					//fetch next batch of drugs
					startThreadFetchDrugs();
					break;
				// Any drug error drops the worker, reports failure and ends the sync by dismissing
				// the dialog.
				case 12:
				case 13:
				case 14:
					if (mThreadFetchDrugs != null) {
						mThreadFetchDrugs.interrupt();
						mThreadFetchDrugs = null;
					}
	
					Log.e(TAG_WeCare1Fragment, getResources().getString(R.string.error_drugs_sync_failure));
					Toast.makeText(mContext, getString(R.string.info_drugs) + getString(R.string.info_sync_failure), Toast.LENGTH_LONG).show();
	
					dismissProgressingDialog();
				break;

				// Upload failures 2 to 5 report the success and failure counts so far and end the
				// sync without fetching.
				case 2:
				case 3:
				case 4:
				case 5:
					//UPLOAD records FAILED
					if (mThreadUploadDailyRecords != null) {
						mThreadUploadDailyRecords.interrupt();
						mThreadUploadDailyRecords = null;
					}

					Log.e(TAG_WeCare1Fragment, getString(R.string.info_dailyrecord) + getString(R.string.info_sync_failure)+ ", " + getString(R.string.info_success) + " (" +
						mCountsUploadDailyRecord.mCount_OK + ")"+ ", " +	getString(R.string.info_failure) + " (" +  mCountsUploadDailyRecord.mCount_Failure + ")");					
					
					Toast.makeText(mContext, getString(R.string.info_dailyrecord) + getString(R.string.info_sync) + ", " + getString(R.string.info_success) +
						"(" + mCountsUploadDailyRecord.mCount_OK + ")" + getString(R.string.info_failure) + "(" + mCountsUploadDailyRecord.mCount_Failure + ")",
						Toast.LENGTH_LONG).show();
	
					dismissProgressingDialog();
				break;
				// Nothing was uploaded, so no upload toast is shown and the chain goes straight to
				// fetching.
				case 6:
					//nothing to upload, fetch records from server
					showProgressingDialog(getString(R.string.info_fetch_dailyrecord));
					
					startThreadFetchDailyRecords();
					break;					
				// The type finished normally: it is marked fetched at the current time, so while
				// that flag stays true later syncs skip it with message 56, and the next type is
				// fetched.
				case 50: //record OK1
					mFetchRecordContext.mLasttimefetch_flags[mFetchRecordContext.mTypeCurrent] = true;
					mFetchRecordContext.mLasttimefetch_tss[mFetchRecordContext.mTypeCurrent] = MyTimeUtility.getCurrentTimestamp();
					mFetchRecordContext.mTypeCurrent++;

					// mTypeCurrent counts up from the first type; once it reaches mTypeNumber
					// every type has been handled.
					if (mFetchRecordContext.mTypeCurrent < mFetchRecordContext.mTypeNumber) {
						//get the records for other record types
						startThreadFetchDailyRecords();
					}
					else {
						// The sum across types drives the summary; when no type reported any
						// records, a plain done message is shown instead.
						FetchRecordContext._SyncupCounts r_sum = mFetchRecordContext.calculateSumSyncupCounts();
						if (r_sum.mCount_Total!=0) {
							Toast.makeText(mContext, getString(R.string.info_sync_success)+"(TOTAL " + r_sum.mCount_Total + ", DONE " + r_sum.mCount_OK + ")", Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(mContext, getString(R.string.info_sync_done), Toast.LENGTH_LONG).show();
						}
						
						// Persists the fetch state, then dismissing the dialog resets the counters
						// and leads to a redraw of the screen.
						saveFetchRecordContext(mFullSerializeFileName);
						dismissProgressingDialog();
					}
				break;
				case 51: //get more records of the current type
					startThreadFetchDailyRecords();
				break;
				// Skipped or empty types advance like 50 but keep their flag and timestamp; an
				// empty type whose flag is false is requested again on the next sync.
				case 56: //FETCH records OK2
				case 55: //FETCH records OK3			
					mFetchRecordContext.mTypeCurrent++;

					if (mFetchRecordContext.mTypeCurrent < mFetchRecordContext.mTypeNumber) {
						//get the records for other record types
						startThreadFetchDailyRecords();
					}
					else {
						FetchRecordContext._SyncupCounts r_sum = mFetchRecordContext.calculateSumSyncupCounts();
						if (r_sum.mCount_Total!=0) {
							Toast.makeText(mContext, getString(R.string.info_sync_success)+"(TOTAL " + r_sum.mCount_Total + ", DONE " + r_sum.mCount_OK + ")", Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(mContext, getString(R.string.info_sync_done), Toast.LENGTH_LONG).show();
						}
						
						saveFetchRecordContext(mFullSerializeFileName);
						dismissProgressingDialog();
					}
					
					break;
				// Fetch errors end the chain; the toast joins the text for the message number with
				// the server code taken from arg1.
				case 52: //ERROR: no network
				case 53: //ERROR: server-side
				case 54: //ERROR: data format wrong
					//FETCH records FAILED				
					if (mThreadFetchDailyRecords != null) {
						mThreadFetchDailyRecords.interrupt();
						mThreadFetchDailyRecords = null;
					}
					
					Toast.makeText(mContext, mLocalUserDataService.syncmsgnoToString(msg.what)+"(errno=" + MyHttpUtility.errnoToString(msg.arg1)+")", Toast.LENGTH_LONG).show();
					
					dismissProgressingDialog();		
					break;
				default:
				break;
			}
		}
	};	
	
	/**
	 * Inserts each server record of a fetched page into the local table, mapping testdataid to the
	 * record id and patientuserid to the user id. One record object is reused for every row, and a
	 * row missing any key that is read throws JSONException, which skips only that row.
	 */
	public void upldateLocalMyDailyRecordsDB(JSONArray jarray_dailyrecords) {
		int testdataid;
		int testerid;
		int patientuserid;
		String source;
		String testdate;
		String testime;
		long ts;
		int timeperiod;
		int type;
		String data;
		String remark;		
		
		MyDailyRecordsDB r_dailyrecord;
		JSONObject oj;

		// A null array inserts nothing.
		if (jarray_dailyrecords != null) {
			r_dailyrecord = new MyDailyRecordsDB();			
			for (int i = 0; i < jarray_dailyrecords.length(); i++){
	        	try {
	        		oj = jarray_dailyrecords.getJSONObject(i);
	        		testdataid = oj.getInt("testdataid");
	        		testerid = oj.getInt("testerid");
	        		patientuserid = oj.getInt("patientuserid");
	        		source = oj.getString("source");
	        		testdate = oj.getString("testdate");
	        		testime = oj.getString("testtime");
	        		ts = oj.getLong("ts");
	        		timeperiod = oj.getInt("timeperiod");
	        		type = oj.getInt("type");
	        		data = oj.getString("data");
	        		remark = oj.getString("remark");
	        		r_dailyrecord.setRecordid(testdataid);
	        		r_dailyrecord.setUserid(patientuserid);
	        		r_dailyrecord.setSource(source);
	        		r_dailyrecord.setDate(testdate);
	        		r_dailyrecord.setTime(testime);
	        		// the server keeps ts in seconds (as uploaded), the table in milliseconds
	        		r_dailyrecord.setTs(ts * 1000);
	        		r_dailyrecord.setTimePeriod(timeperiod);
	        		r_dailyrecord.setType(type);
	        		r_dailyrecord.setData(data);
	        		
	        		mMyDailyRecordsDBHelper.insertMyDailyRecord(r_dailyrecord);
				} catch (JSONException e) {
					e.printStackTrace();
				};
			}
		}
	}	
	
	/**
	 * Resets the fetch state, serializes it to the given file and mirrors it into the debug
	 * preferences; an IOException is logged and the debug copy is still written.
	 */
	public void saveFetchRecordContext(String filename) {
		Log.i(TAG_WeCare1Fragment, "---saveFetchRecordContext");

		ObjectOutputStream out;
		FileOutputStream r_fos = null;
		try {
			// Save object
			mFetchRecordContext.reset();
			// r_fos is kept so the finally block can close the file even when writing throws
			// before out.close() is reached.
			out = new ObjectOutputStream(r_fos = new FileOutputStream(filename));
			out.writeObject(mFetchRecordContext);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (r_fos != null) {
				try {
					r_fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		writeToDebugContext(mFetchRecordContext); //save to sp
	}
	
	/**
	 * Deserializes the fetch state and returns null on any exception. resolveClass refuses every
	 * class that isFetchRecordContextClass rejects, so a file naming another class fails with
	 * InvalidClassException and the result is null.
	 */
	public FetchRecordContext readFetchRecordContext(String filename) {
		Log.i(TAG_WeCare1Fragment, "---readFetchRecordContext");
		ObjectInputStream in;
		FileInputStream r_fis = null;
		FetchRecordContext r_f = null;
		try {
			in = new ObjectInputStream(r_fis = new FileInputStream(filename)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isFetchRecordContextClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in sync context");
					}
					return super.resolveClass(desc);
				}
			};
			r_f = (FetchRecordContext)in.readObject ();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (r_fis != null) {
				try {
					r_fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return r_f;
	}
	
	/**
	 * Accepts FetchRecordContext, its nested classes, String, Number, Integer, Long and Boolean,
	 * and arrays of these or of primitives. Leading [ marks are stripped from the JVM name: "[J"
	 * leaves "J", a single letter, so a long array passes; "[[Ljava.lang.String;" leaves
	 * "Ljava.lang.String;", which loses its L and ; before the comparison.
	 */
	private static boolean isFetchRecordContextClass(String name) {
		String r_name = name;
		while (r_name.startsWith("[")) {
			r_name = r_name.substring(1);
		}
		if (!r_name.equals(name)) { // array class
			if (r_name.length() == 1) {
				return true; // primitive component type
			}
			// Any other array element encoding is refused.
			if (!(r_name.startsWith("L") && r_name.endsWith(";"))) {
				return false;
			}
			r_name = r_name.substring(1, r_name.length() - 1);
		}
		String r_base = FetchRecordContext.class.getName();
		// The $ test admits nested classes such as FetchRecordContext$_SyncupCounts.
		return r_name.equals(r_base)
				|| r_name.startsWith(r_base + "$")
				|| r_name.equals("java.lang.String")
				|| r_name.equals("java.lang.Number")
				|| r_name.equals("java.lang.Integer")
				|| r_name.equals("java.lang.Long")
				|| r_name.equals("java.lang.Boolean");
	}
	
	/**
	 * Clears the debug preferences, then writes mTypeNumber, mTypeCurrent and each type's flag and
	 * timestamp under keys such as FetchRecordContext.mLasttimefetch_flags[0]; a null context is
	 * written as the single value null.
	 */
	public void writeToDebugContext(FetchRecordContext frc) {
		if (frc == null) {
			mLocalUserDataService.clearDebugContextInSharedPreferences();
			mLocalUserDataService.writeStringKeyToDebugContext("FetchRecordContext", "null");
		}
		else {
			mLocalUserDataService.clearDebugContextInSharedPreferences();
			
			mLocalUserDataService.writeStringKeyToDebugContext("FetchRecordContext.mTypeNumber", String.valueOf(frc.mTypeNumber));
			mLocalUserDataService.writeStringKeyToDebugContext("FetchRecordContext.mTypeCurrent", String.valueOf(frc.mTypeCurrent));
			
			for (int i=0; i< frc.mTypeNumber; i++) {
				String r_key1 = "FetchRecordContext.mLasttimefetch_flags[" + i + "]";
				String r_key2 = "FetchRecordContext.mLasttimefetch_tss[" + i + "]";
				
				mLocalUserDataService.writeStringKeyToDebugContext(r_key1, String.valueOf(frc.mLasttimefetch_flags[i]));
				mLocalUserDataService.writeStringKeyToDebugContext(r_key2, String.valueOf(frc.mLasttimefetch_tss[i]));
			}
		}
	}

	/**
	 * Refresh the cover pages
	*/
	private void refreshCoverPages(){
		// Inflates three fresh cover pages, rebuilds one indicator dot per page with the first dot
		// focused, sets a new adapter at the saved page, and fills the date banner.
		mCoverPageViews = new ArrayList<View>();
		mCoverPageViews.add(mMainActivity.getLayoutInflater().inflate(R.layout.cover_page1_frame, null));
		mCoverPageViews.add(mMainActivity.getLayoutInflater().inflate(R.layout.cover_page2_frame, null));
		mCoverPageViews.add(mMainActivity.getLayoutInflater().inflate(R.layout.cover_page3_frame, null));
		
		mImageViews = new ImageView[mCoverPageViews.size()];
		
		// drop the indicator dots of a previous refresh
		mViewPoints.removeAllViews();
			
		for (int i = 0; i < mCoverPageViews.size(); i++) {
			ImageView imageView = new ImageView(mMainActivity);
			// Each dot is 20 by 20 pixels with 20 pixels of padding on its left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageView.setPadding(20, 0, 20, 0);
			mImageViews[i] = imageView;  
			
			if(i == 0){     
				mImageViews[i].setBackgroundResource(R.drawable.ic_wecare_page_indicator_focused);  
			} else {  
				mImageViews[i].setBackgroundResource(R.drawable.ic_wecare_page_indicator);  
			}  
 
			mViewPoints.addView(mImageViews[i]);
		}
		
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setCurrentItem(mCurrentCoverPage);
		
		// The date for the lunar calendar is taken in GMT+8; Calendar.MONTH counts from zero, so
		// one is added (January gives 1).
		Calendar r_cal = Calendar.getInstance();
		   	    
		r_cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	
		int yyyy = r_cal.get(Calendar.YEAR);
		int mm = r_cal.get(Calendar.MONTH) + 1;
		int dd = r_cal.get(Calendar.DATE);

		
		// The text colors follow the restored page by the same rule as the pager listener.
		switch(mCurrentCoverPage) {  
		    case 0:  
		    case 2:
		    	tv_1211.setTextColor(mContext.getResources().getColor(R.color.darkcyan));
		    	tv_1212.setTextColor(mContext.getResources().getColor(R.color.darkcyan));			    	
				break;  
			default:
		    	tv_1211.setTextColor(mContext.getResources().getColor(R.color.white));
		    	tv_1212.setTextColor(mContext.getResources().getColor(R.color.white));			    	
				break;
		}  
		
		tv_1211.setText(MyTimeUtility.getDateString(mContext));
		if (mLocalUserDataService.mPersonalConfig.getLanguage_id() == 0) { // Chinese
			MyLunarDate r_lunardate = new MyLunarDate(mContext, yyyy, mm, dd);
			// The lunar text joins the year's ganzhi and the lunar date, then the month and day
			// ganzhi in parentheses.
			String str213 = r_lunardate.get_year_ganzhi() + r_lunardate.get_lunar_date() + " " + 
							"(" + r_lunardate.get_month_ganzhi() + r_lunardate.get_day_ganzhi() + ")"; 
			tv_1212.setVisibility(View.VISIBLE);
			tv_1212.setText(str213);
		}
		else {
			// Other languages hide the lunar line entirely.
			tv_1212.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Colors both shortcut labels from the theme and names the input tile after the manual input
	 * type: 1 glucose, 5 blood pressure, 15 PSA, and the generic label for any other value.
	 */
	public void refreshShortcuts() {
		tv_211.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_221.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));		

		switch(mLocalUserDataService.mPersonalConfig.manual_input_type) {  
			case 1:
				tv_211.setText(mContext.getResources().getString(R.string.info_glucose_input));  
				break;
			case 5:
				tv_211.setText(mContext.getResources().getString(R.string.info_bloodpressure_input));  
				break;
			case 15:
				tv_211.setText(mContext.getResources().getString(R.string.info_psa_input));  
				break;
			default:
				tv_211.setText(mContext.getResources().getString(R.string.info_manual_input));  
				break;
		}
	}
	
	/**
	 * Serves the prebuilt data pages by position through the View-container callbacks; each page
	 * object is its own view, which isViewFromObject checks by identity.
	 */
	class DataAreaPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mDataAreaPageViews.get(position));			
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mDataAreaPageViews.size();
		}

		/**
		 * Adds the prebuilt view instead of inflating one, so the same views are reused when pages
		 * are destroyed and recreated.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mDataAreaPageViews.get(position));
			return mDataAreaPageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved or restored; refreshDataArea rebuilds the pages instead.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}	
	
	/**
	 * Updates the tab highlight when a swipe selects another data page; a change that a tab click
	 * has already recorded is ignored.
	 */
	class DataAreaPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			if (mCurrentDataPage != index) {
				mCurrentDataPage = index;
				refreshDataAreaTabs(mCurrentDataPage);
			}
		}		
	}

	/**
	 * Same scheme as DataAreaPageAdapter, applied to the three cover pages in mCoverPageViews.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mCoverPageViews.get(position));			
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mCoverPageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mCoverPageViews.get(position));
			return mCoverPageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**
	 * Display strings for one record row before they are copied into the map list that the list
	 * adapter reads.
	 */
	public class MyDailyRecordClip {
		public String str_time;
		public String str_timeperiod;
		public String str_record;
	}
		
	/**
	 * Holds the row views so getView looks them up once per inflated row and reuses them through
	 * the view tag.
	 */
	public final class ViewHolder{
		public LinearLayout ll_dailyrecord_row;
		public TextView tv_dailyrecord_1;
		public TextView tv_dailyrecord_2;
		public TextView tv_dailyrecord_3;
		
	}	
	
	/**
	 * Refresh today's records 
	*/
	public View refreshTodayRecords() {
	   	int yyyy;
		int mm;
		int dd;
	    // Today is taken in GMT+8, as for the cover date.
	    Calendar r_cal = Calendar.getInstance();	   	    
	    r_cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		yyyy = r_cal.get(Calendar.YEAR);
		mm = r_cal.get(Calendar.MONTH) + 1;
		dd = r_cal.get(Calendar.DATE);		 	    

		// The prompt shown when the list is empty names the configured record type, or says there
		// is no data for other types.
		String tmp_prompt = mContext.getResources().getString(R.string.info_bg_today);
		
		switch(mLocalUserDataService.mPersonalConfig.manual_input_type) {
	    	case 1:
	    		tmp_prompt += mContext.getResources().getString(R.string.info_not_have) + 
	    		mContext.getResources().getString(R.string.info_seperator) + 
				mContext.getResources().getString(R.string.bg_record);
	
	    		mRecords = getData1(mLocalUserDataService.mPersonalConfig.manual_input_type, yyyy, mm, dd);   	
	    		break;
			case 5:
	    		tmp_prompt += mContext.getResources().getString(R.string.info_not_have) + 
	    		mContext.getResources().getString(R.string.info_seperator) + 
				mContext.getResources().getString(R.string.bp_record); 		
	    		
	    		mRecords = getData1(mLocalUserDataService.mPersonalConfig.manual_input_type, yyyy, mm, dd);
	    		break;
			case 15:
	    		tmp_prompt += mContext.getResources().getString(R.string.info_not_have) +
	    		mContext.getResources().getString(R.string.info_seperator) + 
				mContext.getResources().getString(R.string.info_psa_record);	
				
	    		mRecords = getData1(mLocalUserDataService.mPersonalConfig.manual_input_type, yyyy, mm, dd);
	    		break;
			default:
	    		tmp_prompt += mContext.getResources().getString(R.string.info_txt_no_data);
	    		
	    		// Types other than 1, 5 and 15 list all of today's records through getData1 with
	    		// type 0.
	    		mRecords = getData1(0, yyyy, mm, dd);
	    		break;
    	}

		View r_view = mMainActivity.getLayoutInflater().inflate(R.layout.wecare_1_frame_subframe1, null);
		
		LinearLayout r_ll_1 = (LinearLayout) r_view.findViewById(R.id.ll_1);		
		TextView r_tv_1 = (TextView) r_view.findViewById(R.id.tv_1);
		ListView r_lv_1 = (ListView) r_view.findViewById(R.id.lv_1);		
		
		// With no rows, the prompt is centered on the theme background and the list is hidden.
		if ((mRecords == null) || (mRecords.size() == 0))
		{
			r_ll_1.setGravity(Gravity.CENTER);
			r_ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mBackground));
			
			r_tv_1.setVisibility(View.VISIBLE);
			r_tv_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			r_tv_1.setText(tmp_prompt);	
			
			r_lv_1.setVisibility(View.GONE);
		}
		else {
			r_ll_1.setGravity(Gravity.TOP);
			r_ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
			
			r_tv_1.setVisibility(View.GONE);
			r_lv_1.setVisibility(View.VISIBLE);
			
			// The adaptor reads mRecords, which was filled above.
			mAdaptor = new MyDailyRecordAdaptor(mContext);	
			r_lv_1.setAdapter(mAdaptor);
	        // Restores the saved scroll only when the offset is non-zero; after an input screen
	        // returns RESULT_OK both values are zero and the list starts at the top.
	        if (mTopOffset != 0) {
	        	r_lv_1.setSelectionFromTop(mPositionInListView, mTopOffset);
	        }
		}

		return r_view;
	}
	
	/**
	 * get data from Local DB
	 */
	private List<HashMap<String, Object>> getData1(int recordtype, int year, int month, int day) {
		// Reads the user's records for one day from the local database and turns each into display
		// strings. Types 1, 5, 8, 11 and 15 are read by type; 0 and any other value read every
		// type.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		int type = 0;
		MyBGRecord r_bgrecord = new MyBGRecord();
		MyBPRecord r_bprecord = new MyBPRecord();
		MyPSARecord r_psarecord = new MyPSARecord(); 
    	
		// The day runs from 00:00 to 23:59 as passed to getTimestamp, in whatever time zone that
		// method uses.
		long r_ts_start = MyTimeUtility.getTimestamp(year, month, day, 0, 0);
		long r_ts_end = MyTimeUtility.getTimestamp(year, month, day, 23, 59);
		MyDailyRecordsDB[] r_MyDailyRecords = null;
		
		switch (recordtype) {
			case 1:
			case 5:
			case 8:
			case 11:
			case 15:
				r_MyDailyRecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), recordtype, r_ts_start, r_ts_end);
				break;
			case 0:
			default:
				r_MyDailyRecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);				
				break;
		}
		
		// r_length is 0 when the helper finds no records, which gives an empty list.
		int r_length = r_MyDailyRecords.length;
		MyDailyRecordClip[] r_MyDailyRecordClip = new MyDailyRecordClip[r_MyDailyRecords.length];
		
		for (int i = 0; i<r_length; i++) {
			type = r_MyDailyRecords[i].getType();
			r_MyDailyRecordClip[i] = new MyDailyRecordClip();

			r_MyDailyRecordClip[i].str_time = MyTimeUtility.timestampToString(r_MyDailyRecords[i].getTs(), "HH:mm");
			r_MyDailyRecordClip[i].str_timeperiod = MyTimeUtility.timeperiod2String(mContext,r_MyDailyRecords[i].getTimePeriod());
			
			// One record object per kind is reused and refilled for each row; this works because
			// its values are copied into strings right away.
			switch(type) {					
				case 1:
					r_bgrecord.setMyRecord(r_MyDailyRecords[i].getTs(),
											r_MyDailyRecords[i].getTimePeriod(),
											r_MyDailyRecords[i].getData());
					r_MyDailyRecordClip[i].str_record = mLocalUserDataService.getRecordTypeString(1) + 
														" " +
														String.valueOf(r_bgrecord.bloodglucose);
					break;
				case 5:
					r_bprecord.setMyRecord(r_MyDailyRecords[i].getTs(),
											r_MyDailyRecords[i].getData());
					
					// Blood pressure reads as systolic/diastolic followed by heart rate, labelled
					// with the type names for 5 and 6; for example 120, 80 and 72 give "<name5>
					// 120/80, <name6> 72".
					r_MyDailyRecordClip[i].str_record = mLocalUserDataService.getRecordTypeString(5) + 
														" " +
														r_bprecord.systolicpressure + "/" + r_bprecord.diastolicpressure +
														", " +
														mLocalUserDataService.getRecordTypeString(6) + 
														" " +
														String.valueOf(r_bprecord.heartrate);
					break;
				case 15:
					r_psarecord.setMyRecord(r_MyDailyRecords[i].getTs(),
											r_MyDailyRecords[i].getData());
					r_MyDailyRecordClip[i].str_record = mLocalUserDataService.getRecordTypeString(15) + 
														" " +
														r_psarecord.psa_result_string;
					break;
				default:
					// Types without their own format show the type name followed by ": ...".
					r_MyDailyRecordClip[i].str_record = mLocalUserDataService.getRecordTypeString(type) + " " + ": ...";
					break;
				}
		}
		
		// Copies the clips into maps under the keys that MyDailyRecordAdaptor.getView reads.
		for (int i = 0; i<r_length; i++) {	
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str_time", r_MyDailyRecordClip[i].str_time);  
			map.put("str_timeperiod", r_MyDailyRecordClip[i].str_timeperiod);  
			map.put("str_record", r_MyDailyRecordClip[i].str_record);
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * popup menu
	 * @param context
	 * @param ancher -  specifies the view used to anchor the menu.
	 */
	private void showPopupMenu(Context context, View ancher) {
		// Builds a new menu each time and checks the entry for the current type. On a choice it
		// stores the new type in the personal config, saves the config, and redraws the shortcut
		// label and the data pages.
		checkedItemId = manualinputtype2MenuId(mLocalUserDataService.mPersonalConfig.manual_input_type);
    	mPopupMenu = new PopupMenu(mContext, ancher);
    	Menu r_menu = mPopupMenu.getMenu();
    	mPopupMenu.inflate(R.menu.menu_popup_manual_input);    	
    	r_menu.findItem(checkedItemId).setChecked(true);
    	mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch(menuItem.getItemId()){
					case R.id.popup_menu_bp:
						// Each listed entry converts its id back to a type; other ids leave the
						// type unchanged, although the config is still saved and the views
						// refreshed.
						mLocalUserDataService.mPersonalConfig.manual_input_type = menuId2ManualInpuytType(menuItem.getItemId());
						break;
					case R.id.popup_menu_bg:
						mLocalUserDataService.mPersonalConfig.manual_input_type = menuId2ManualInpuytType(menuItem.getItemId());
						break;
					case R.id.popup_menu_psa:
						mLocalUserDataService.mPersonalConfig.manual_input_type = menuId2ManualInpuytType(menuItem.getItemId());
						break;	
					default:
						break;
				}
				//storing
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
				refreshShortcuts();
				refreshDataArea();
				return true;
			}
		});		
		mPopupMenu.show();
	}
	
	/**
	 * Maps a manual input type to its menu entry; types other than 1, 5 and 15 fall back to the
	 * blood pressure entry.
	 */
	public int manualinputtype2MenuId(int type) {
		int menuid = R.id.popup_menu_bp;

		switch(type) {
			case 1:
				menuid = R.id.popup_menu_bg;
				break;
				
			case 5:
				menuid = R.id.popup_menu_bp;
				break;
			case 15:
				menuid = R.id.popup_menu_psa;
				break;
			default:
				break;
		}
		
		return menuid;
	}
	
	/**
	 * Inverse mapping; an unknown id yields 5, so an unknown type passed through both methods
	 * becomes 5.
	 */
	public int menuId2ManualInpuytType(int menuId) {
		int type = 5;
		switch(menuId) {  
			case R.id.popup_menu_bg:
				type = 1;
				break;
			case R.id.popup_menu_bp:
				type = 5;
				break;
			case R.id.popup_menu_psa:
				type = 15;
				break;
		}
		
		return type;
	}
	
	/**
	 * Opens the input screen for type 1, 5 or 15 with request code 1002, 1101 or 1701, which
	 * onActivityResult checks, and passes each screen the extras iCurrentFragment 0 and
	 * mFlagOnBackPressed 1. Any other type only shows a toast.
	 */
	public void startInputAction(int type) {
		Bundle bundle = new Bundle();
		switch(type) {
			case 1:
			{
				Intent intent = new Intent(getActivity(), BGActivity.class);		        	
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1002);
				break;
			}
			case 5:
			{
				Intent intent = new Intent(getActivity(), BPActivity.class);		        	
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1101);
				break;
			}
			case 15:
			{
				Intent intent = new Intent(getActivity(), PSAActivity.class);
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1701);
				break;
			}
			default:
				Toast.makeText(mContext, "NO action defined!", Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Builds the seven-day chart for the configured type. It returns the chart view itself when
	 * there are records of type 1, 5 or 15, and otherwise the inflated page with a no-chart
	 * prompt.
	 */
	public View refreshChart() {
		Log.d(TAG_WeCare1Fragment, "----refreshChart");
		
		//draw chart
	   	int yyyy;
		int mm;
		int dd;
	    long r_ts_start;
	    long r_ts_end; 
	    
	    MyDailyRecordsDB[] mMyDailyRecordsDB = null;   	
	    
	    // Today's date here comes from Calendar in the default time zone.
	    Calendar c = Calendar.getInstance();	   	    
		yyyy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH) + 1;
		dd = c.get(Calendar.DATE);
    
		// the last seven days, ending at midnight tonight
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 86400000/2; //12:00:00
		// Example: the end is noon plus 43,200,000 ms, which is the start of tomorrow; subtracting
		// 7 × 86,400,000 = 604,800,000 ms gives the start of the day six days ago, so the window
		// covers today and the six days before it.
		r_ts_start = r_ts_end - 86400000*7;
		// Moves the end 1 ms before midnight so the range stays within today.
		r_ts_end--;
		
		// Other types leave the array null, which selects the prompt below.
		switch(mLocalUserDataService.mPersonalConfig.manual_input_type) {
			case 1:
				mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1,
						r_ts_start, 
						r_ts_end);			
				
				break;
			case 5:
				mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 5, 
						r_ts_start, 
						r_ts_end);					
				
				break;
			case 15:
				mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 15, 
						r_ts_start, 
						r_ts_end);	
				
				break;
			default:
				break;
		}

		View r_view = mMainActivity.getLayoutInflater().inflate(R.layout.wecare_1_frame_subframe2, null);
		
		LinearLayout r_ll_1 = (LinearLayout) r_view.findViewById(R.id.ll_1);		
		TextView r_tv_1 = (TextView) r_view.findViewById(R.id.tv_1);
		
		GraphicalView gv_chart;
		if ((mMyDailyRecordsDB == null) || (mMyDailyRecordsDB.length == 0)){
			r_ll_1.setGravity(Gravity.CENTER);
			r_ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mBackground));
			
			r_tv_1.setVisibility(View.VISIBLE);
			r_tv_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			String tmp_prompt = mContext.getResources().getString(R.string.info_no_chart);
			r_tv_1.setText(tmp_prompt);
		}
		else {
			r_ll_1.setGravity(Gravity.TOP);
			r_tv_1.setVisibility(View.GONE);
			switch(mLocalUserDataService.mPersonalConfig.manual_input_type) {
				case 1:
					MyBGRecord[] r_bgrecords = new MyBGRecord[mMyDailyRecordsDB.length];
					for (int i=0; i<mMyDailyRecordsDB.length; i++) {
						r_bgrecords[i] = new MyBGRecord(); 
						String r_data = mMyDailyRecordsDB[i].getData();
						// Glucose records are filled with time period 0.
						r_bgrecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), 0, r_data);
					}
					gv_chart = (new BGChart()).CreateView(mContext, 
										r_ts_start, 
										r_ts_end,
										r_bgrecords, 
										getResources().getColor(mLocalUserDataService.mWeCareTheme.mChartBackground),
										true,
										true);
	
					// Returning the GraphicalView makes it the data page directly, so r_view is
					// not used.
					return gv_chart;
				case 5:
					MyBPRecord[] r_bprecords = new MyBPRecord[mMyDailyRecordsDB.length];
					for (int i=0; i<mMyDailyRecordsDB.length; i++) {
						r_bprecords[i] = new MyBPRecord();
						String r_data = mMyDailyRecordsDB[i].getData();
						r_bprecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), r_data);
					}
					gv_chart = (new BPChart()).CreateView(mContext, 
										r_ts_start, 
										r_ts_end,
										r_bprecords, 
										getResources().getColor(mLocalUserDataService.mWeCareTheme.mChartBackground),
										true,
										true);
	
					return gv_chart;
				case 15:
					MyPSARecord[] r_psarecords = new MyPSARecord[mMyDailyRecordsDB.length];
					for (int i=0; i<mMyDailyRecordsDB.length; i++) {
						r_psarecords[i] = new MyPSARecord();
						String r_data = mMyDailyRecordsDB[i].getData();
						r_psarecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), r_data);
					}
					gv_chart = (new PSAChart()).CreateView(mContext, 
										r_ts_start, 
										r_ts_end,
										r_psarecords, 
										getResources().getColor(mLocalUserDataService.mWeCareTheme.mChartBackground),
										true,
										true);
	
					return gv_chart;
				default:
					break;
			}
		}
		
		return r_view;
	}

	/**
	 * Rebuilds all three data pages in tab order, hands them to a new adapter, and returns to the
	 * page last shown.
	 */
	public void refreshDataArea() {
		Log.d(TAG_WeCare1Fragment, "---refreshDataArea");		

		mDataAreaPageViews = new ArrayList<View>();
		mDataAreaPageViews.add(refreshTodayRecords());
		mDataAreaPageViews.add(refreshChart());
		mDataAreaPageViews.add(refreshMyCourse());
		
		// A new adapter is needed because the page list was replaced; setCurrentItem then restores
		// the saved page.
		vp_3221.setAdapter(new DataAreaPageAdapter());	
		vp_3221.setCurrentItem(mCurrentDataPage);
	}
	
	/**
	 * Builds the course page. With no course for the user it shows a prompt and a button that
	 * opens the course setup screen; otherwise it shows the schema name built from the course's
	 * type and subtype.
	 */
	public View refreshMyCourse() {
		View r_view = mMainActivity.getLayoutInflater().inflate(R.layout.wecare_1_frame_subframe3, null);
		
		LinearLayout r_ll_1 = (LinearLayout) r_view.findViewById(R.id.ll_1);		
		LinearLayout r_ll_11 = (LinearLayout) r_view.findViewById(R.id.ll_11);		
		TextView r_tv_111 = (TextView) r_view.findViewById(R.id.tv_111);
		TextView r_tv_112 = (TextView) r_view.findViewById(R.id.tv_112);
		LinearLayout r_ll_12 = (LinearLayout) r_view.findViewById(R.id.ll_12);		
		TextView r_tv_121 = (TextView) r_view.findViewById(R.id.tv_121);

		r_tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		r_tv_112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		r_tv_121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		WeCareCourseDB r_wecarescourse = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
		if(r_wecarescourse == null) {
			r_ll_1.setGravity(Gravity.CENTER);
			r_ll_11.setVisibility(View.VISIBLE);
			r_tv_111.setText(R.string.info_no_course);
			r_tv_112.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
			r_tv_112.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SchemaMainActivity.class);
					startActivity(intent);
				}
				
			});		
			r_ll_12.setVisibility(View.GONE);
		}
		else {
			r_ll_1.setGravity(Gravity.TOP);
			r_ll_11.setVisibility(View.GONE);
			r_ll_12.setVisibility(View.VISIBLE);
			r_tv_121.setText(mLocalUserDataService.getSchemaName(r_wecarescourse.ctype, r_wecarescourse.subtype));	
		}		        		
		
		return r_view;
	}	

	/**
	 * Highlight the selected data area tab
	*/
	public void refreshDataAreaTabs(int index) {
		// Resets all three tabs to the normal selector and text color, then highlights the tab at
		// index; an index outside 0 to 2 leaves all three normal.
		tv_3211.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_3212.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_3213.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

		tv_3211.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_3212.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_3213.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		switch(index) {  
		    case DATAAREA_INDEX_1:  
		    	tv_3211.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
		    	tv_3211.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));			
				break;
		    case DATAAREA_INDEX_2:  
		    	tv_3212.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
		    	tv_3212.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));			
				break;
		    case DATAAREA_INDEX_3:  
		    	tv_3213.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
		    	tv_3213.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));			
				break;
			default:
		    	break;
		}  
	}
	
	/**
	 * List adapter over mRecords; the count and the rows are read from that field at call time.
	 */
	private class MyDailyRecordAdaptor extends BaseAdapter{

		private LayoutInflater mInflater=null;
		private int selectedItem = -1;
		private Context mContext;
		private MyDailyRecordAdaptor(Context context){
            mInflater=LayoutInflater.from(context);
            mContext = context;
        }
		
		public void setSelectedItem(int selectedItem){
            this.selectedItem=selectedItem;
        }
        
        public int getSelectedItem(){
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
		public View getView(int position, View convertView, ViewGroup parent)
        {				
            ViewHolder holder;
            // Inflates and tags a row only when the list has no recycled view to reuse.
            if(convertView==null){
            	holder = new ViewHolder();

                convertView=View.inflate(mContext, R.layout.mydailyrecord_display_row, null);
                
                holder.ll_dailyrecord_row =(LinearLayout)convertView.findViewById(R.id.ll_dailyrecord_row);
                holder.tv_dailyrecord_1=(TextView)convertView.findViewById(R.id.tv_dailyrecord_1);
                holder.tv_dailyrecord_2=(TextView)convertView.findViewById(R.id.tv_dailyrecord_2);
                holder.tv_dailyrecord_3=(TextView)convertView.findViewById(R.id.tv_dailyrecord_3);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            // The theme background and black text are applied on every call, and the three texts
            // come from the row's map keys.
            holder.ll_dailyrecord_row.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
            
            holder.tv_dailyrecord_1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_dailyrecord_1.setText((String) mRecords.get(position).get("str_time"));            
            holder.tv_dailyrecord_2.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_dailyrecord_2.setText((String) mRecords.get(position).get("str_timeperiod"));
            holder.tv_dailyrecord_3.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_dailyrecord_3.setText((String) mRecords.get(position).get("str_record"));
            return convertView;  
        }   

	}	
	
	/**
	 * Counters for one sync job: total and failure counts for the upload, mIndex as the offset of
	 * the next drug page, mCount_OK as records uploaded or drugs received, and isLastBatch to end
	 * paging.
	 */
	private class _MyCounts {
		public int mCount_Total;
		public int mIndex;  
		public int mCount_OK;
		public int mCount_Failure;  
		public boolean isLastBatch;
		
		public _MyCounts(){
			mCount_Total = 0;
			mIndex = 0;
			mCount_OK =0;
			mCount_Failure = 0;
			isLastBatch = false;
		}
		/**
		 * Restores the same values as the constructor, so a reset counter behaves like a new one.
		 */
		public void reset(){
			mCount_Total = 0;
			mIndex = 0;			
			mCount_OK =0;
			mCount_Failure = 0;
			isLastBatch = false;
		}
	}	
}

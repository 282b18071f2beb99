/*
 * Lets the user pick a configuration file and then a test image, runs native line detection on
 * every check area the configuration defines, and shows, saves and draws the results. Picking the
 * image starts the whole chain: detectLine builds a fresh TestBoard from the chosen configuration
 * and fills one _TestResult per control and test line. displayResults then flattens the board into
 * mRecords, which feeds both the list adapter and the text result file, and draws the check areas
 * over the image. The image picker refuses to open until a configuration name is set, so detection
 * always has a configuration to read.
 */
package com.zalrelix.function.engineering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.testboard.LineDetectProvider;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.testboard.TestBoard.TestLine;
import com.zalrelix.common.testboard._TestResult;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.widgets.ListViewForScrollView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the parsed board, the flattened records and the two selected file names as shared state
 * between the click handlers, detection, drawing and the list adapter.
 */
public class SingleDetectLineActivity extends WeCareBaseActivity {
	private static final String TAG_JNIActivity = "SingleDetectLineActivity";
	private ListViewForScrollView lv_1;
	private ScrollView sv_1;
	private TextView tv_11, tv_12, tv_21, tv_22;
	private ImageView iv_1;
	
	/**
	 * One map per detected line, with each strip's control line first and then its test lines. It
	 * is rebuilt by displayResults, then read by MyAdapter and write2ResultFile, so it must be set
	 * before either of them runs.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyAdapter mAdaptor;
	
	/**
	 * Stays empty until a file is chosen through tv_11; the tv_21 handler checks for this before
	 * it allows image selection.
	 */
	private String mConfigFileName = "";
	private String mImageFileName = "";

	/**
	 * Null until the first detection, and replaced by a new board on every detectLine call, so
	 * drawing and record building always see the latest configuration and results only.
	 */
	private TestBoard mTestBoard;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineering_jni_frame);
		Log.d(TAG_JNIActivity, "-----onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.info_process_image, true, false);
		// Clears the stored debug context on every start, including a return to this screen, not
		// only on first creation.
		mLocalUserDataService.clearDebugContextInSharedPreferences();
	}
	
	@Override
	public void setContents() {
		super.setContents();
		sv_1 = (ScrollView) findViewById(R.id.sv_1);
		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_12 = (TextView) findViewById(R.id.tv_12);
		tv_21 = (TextView) findViewById(R.id.tv_21);
		tv_22 = (TextView) findViewById(R.id.tv_22);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		lv_1 = (ListViewForScrollView) findViewById(R.id.lv_1);
		
		// The clickable labels tv_11 and tv_21 get the theme's round selector, while their value
		// fields tv_12 and tv_22 get the data-area look.
		tv_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_11.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_21.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		tv_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		tv_22.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		tv_12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_22.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
	}	

	@Override
	public void setListeners() {
		super.setListeners();
		// Picking a configuration only records and shows its name; the file is not parsed until an
		// image is chosen.
		tv_11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext, R.style.style_dialog, R.string.info_configfile,
						MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), new MyFileManagerDialog.MyFileManagerDialogListener() {
				            @Override
				            public void selectedFile(String filename) {
				                mConfigFileName = filename;
				                // The encrypted check only changes the label text; the name stored
				                // in mConfigFileName is the same either way.
				                if (MyFileUtility.isFileEncrypted(mConfigFileName)) {
				                	tv_12.setText(mConfigFileName + " (" + mContext.getString(R.string.info_encrypted) + ")");
				                } else {
				                	tv_12.setText(mConfigFileName);
				                }
				            }
				        });
				mMyFileManagerDialog.show();
			}
		});
		
		tv_21.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without this guard detectLine would be called with no configuration file name.
				if (mConfigFileName == null || mConfigFileName.isEmpty()) {
					Toast.makeText(mContext, "Config file is NOT selected", Toast.LENGTH_SHORT).show();
					return;
				}
				MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext, R.style.style_dialog, R.string.info_testimage,
						MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_IMAGE), new MyFileManagerDialog.MyFileManagerDialogListener() {
				            @Override
				            public void selectedFile(String filename) {
				                mImageFileName = filename;
				                tv_22.setText(mImageFileName);
				                
								// detectLine returns -1 when the configuration cannot be read, and
								// otherwise the number of lines processed. Each strip adds one for
								// its control line plus its lineCount, so two strips with three
								// test lines each give 8. A result of 0 is possible only when the
								// board has no strips.
								int retResult = detectLine(filename);
								switch (retResult) {
									case -2:
										Toast.makeText(mContext, R.string.info_txt_detect_error, Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(mContext, R.string.info_txt_read_configfile_error, Toast.LENGTH_SHORT).show();
										break;
									case 0:
										Toast.makeText(mContext, R.string.info_txt_detect_noline, Toast.LENGTH_SHORT).show();
										break;
									default:
										displayResults();
								}
				            }
				        });
				mMyFileManagerDialog.show();
			}
		});
	}
	
	/**
	 * For each strip, draws its control line and then each test line. A blue box marks the whole
	 * check area. A red box spans the detected top to bottom rows, and a green 1-pixel line marks
	 * the peak row. The result rows are offsets from checkYt: with checkYt 100, top 5, bottom 15
	 * and peak 10, red covers y 105 to 115 and green sits at y 110. This needs mTestBoard with
	 * results filled in and a mutable bitmap, because a Canvas cannot be built on an immutable
	 * one.
	 */
	public void drawCheckAreas(Bitmap bitmap) {
		if (bitmap == null) return;
		
		Canvas tempCanvas = new Canvas(bitmap);
		Paint p1 = new Paint();
		p1.setColor(Color.BLUE);
		p1.setStrokeWidth(2);
		p1.setStyle(Style.STROKE);
		
		Paint p2 = new Paint();
		p2.setColor(Color.RED);
		p2.setStrokeWidth(2);
		p2.setStyle(Style.STROKE);
		
		Paint p3 = new Paint();
		p3.setColor(Color.GREEN);
		p3.setStrokeWidth(1);
		p3.setStyle(Style.STROKE);
		for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {
			// draw control line
			Rect tmp_rect = new Rect(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYb);
			tempCanvas.drawRect(tmp_rect, p1);
			
			Rect tmp_rect1 = new Rect(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.top, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.bottom);
			tempCanvas.drawRect(tmp_rect1, p2);
			
			tempCanvas.drawLine(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak, 
					p3);
			
			
			for(int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				Rect tmp_rect2 = new Rect(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb);
				tempCanvas.drawRect(tmp_rect2, p1);
				
				Rect tmp_rect21 = new Rect(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom);
				tempCanvas.drawRect(tmp_rect21, p2);
				
				tempCanvas.drawLine(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak, 
						p3);
			}
		}
	}
	
	/**
	 * Same blue check-area boxes as drawCheckAreas, but the red box is centred on the peak and
	 * extends halfheight rows each way, and no peak line is drawn. With checkYt 100, peak 10 and
	 * halfheight 4, red covers y 106 to 114.
	 */
	public void drawCheckAreas2(Bitmap bitmap) {
		if (bitmap == null) return;
		
		Canvas tempCanvas = new Canvas(bitmap);
		Paint p1 = new Paint();
		p1.setColor(Color.BLUE);
		p1.setStrokeWidth(2);
		p1.setStyle(Style.STROKE);
		
		Paint p2 = new Paint();
		p2.setColor(Color.RED);
		p2.setStrokeWidth(2);
		p2.setStyle(Style.STROKE);
		
		for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {
			// draw control line
			Rect tmp_rect = new Rect(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYb);
			tempCanvas.drawRect(tmp_rect, p1);
			
			Rect tmp_rect1 = new Rect(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak - mTestBoard.mGlobalParams.halfheight, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt + mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak + mTestBoard.mGlobalParams.halfheight);
			tempCanvas.drawRect(tmp_rect1, p2);
			
			
			for(int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				Rect tmp_rect2 = new Rect(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb);
				tempCanvas.drawRect(tmp_rect2, p1);
				
				Rect tmp_rect21 = new Rect(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak - mTestBoard.mGlobalParams.halfheight, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt + mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak + mTestBoard.mGlobalParams.halfheight);
				tempCanvas.drawRect(tmp_rect21, p2);
			}
		}
	}
	
	public void displayResults() {
		Log.d(TAG_JNIActivity, "----displayResults");		
		
		//--- first listview ---//
		lv_1.removeAllViewsInLayout();
		// The records must be built before the adapter is set and before write2ResultFile, because
		// both read mRecords directly.
		mRecords = getData1();
		mAdaptor = new MyAdapter(mContext);
		lv_1.setAdapter(mAdaptor);
		// Returns both the list and the enclosing scroll view to the top, so a new result set is
		// shown from its first row.
		lv_1.setSelection(0);
		sv_1.scrollTo(0, 0);

		write2ResultFile();
		displayImage(mImageFileName);
	}

	
	/**
	 * Decodes the image file again from disk rather than reusing any bitmap from detection, then
	 * draws the overlays onto a mutable copy that the ImageView displays.
	 */
	public void displayImage(String testimage_file) {
		Log.d(TAG_JNIActivity, "----displayImage");
		
		//--- second imageview ---//
		FileInputStream fis;
		try {
			fis = new FileInputStream(testimage_file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file leaves the image view unchanged. The list and result file have
			// already been produced by this point in displayResults.
			Toast.makeText(this, "exception: FileNotFoundException", Toast.LENGTH_SHORT).show();
			return;
		}
		// decodeStream returns null when the data is not a decodable image, which is handled after
		// the stream is closed.
		Bitmap bitmap_decoded = BitmapFactory.decodeStream(fis);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// the file could not be decoded as an image
		if (bitmap_decoded == null) return;
		// Decoded bitmaps may be immutable. The ARGB_8888 mutable copy lets drawCheckAreas draw
		// onto the same bitmap the view shows.
		Bitmap bitmap_original = bitmap_decoded.copy(Bitmap.Config.ARGB_8888, true); // make the bitmap mutable
		iv_1.setImageBitmap(bitmap_original);
		
		drawCheckAreas(bitmap_original);
	}
	
	/**
	 * Writes the per-line values, the global parameters and the raw check areas to a text file.
	 * The file name is the image's name with ".txt" appended, under MY_SDCARD_FILEPATH_FILE. Each
	 * line row looks like "S0_T1, top=..., peak=..., ..., cv=...".
	 */
	public void write2ResultFile() {
		String tmp_string = "TestImageFile = " + mImageFileName + "\n\n";
		String tmp_index, tmp_top, tmp_peak, tmp_bottom, tmp_a, tmp_b, tmp_areaMax, tmp_areaAll, tmp_areaMaxW, tmp_areaAllW, tmp_delta, tmp_cv;
		// Counts records, that is control lines plus test lines, not strips. Two strips with three
		// test lines each write lineCount=8.
		int lineCount = mRecords.size();
		tmp_string = tmp_string + "lineCount=" + lineCount + "\n";
		for (int i = 0; i < lineCount; i++) {
			// Reads the same string values that getData1 stored, so top, peak and bottom are
			// already absolute image rows here.
			tmp_index = (String) mRecords.get(i).get("tv_0");
			tmp_top = (String) mRecords.get(i).get("top");
			tmp_peak = (String) mRecords.get(i).get("peak");
			tmp_bottom = (String) mRecords.get(i).get("bottom");
			tmp_a = (String) mRecords.get(i).get("a");
			tmp_b = (String) mRecords.get(i).get("b");
			tmp_areaMax = (String) mRecords.get(i).get("areaMax");
			tmp_areaAll = (String) mRecords.get(i).get("areaAll");
			tmp_areaMaxW = (String) mRecords.get(i).get("areaMaxW");
			tmp_areaAllW = (String) mRecords.get(i).get("areaAllW");
			tmp_delta = (String) mRecords.get(i).get("delta");
			tmp_cv = (String) mRecords.get(i).get("cv");
			
			tmp_string = tmp_string + tmp_index + ", " + 
					"top=" + tmp_top + ", " + "peak=" + tmp_peak + ", " + "bottom=" + tmp_bottom + ", " +
					"a=" + tmp_a + ", " + "b=" + tmp_b + ", " +
					"areaMax=" + tmp_areaMax + ", " + "areaAll=" + tmp_areaAll + ", " +
					"areaMaxW=" + tmp_areaMaxW + ", " + "areaAllW=" + tmp_areaAllW + ", " +
					"delta=" + tmp_delta + ", " + "cv=" + tmp_cv + 
					"\n";
		}
		// The board-wide parameters from the configuration, including halfheight, which is also
		// passed to every detection call.
		tmp_string = tmp_string + "\nGlobalParams\n";
		tmp_string = tmp_string + "ImageWidth=" + mTestBoard.mGlobalParams.imageW + "\n";
		tmp_string = tmp_string + "ImageHeight=" + mTestBoard.mGlobalParams.imageH + "\n";
		tmp_string = tmp_string + "EdgeThreshold=" + mTestBoard.mGlobalParams.edgeThresh + "\n";
		tmp_string = tmp_string + "LineThreshold=" + mTestBoard.mGlobalParams.lineThresh + "\n";
		tmp_string = tmp_string + "WinW=" + mTestBoard.mGlobalParams.winW + "\n";
		tmp_string = tmp_string + "WinH=" + mTestBoard.mGlobalParams.winH + "\n";
		tmp_string = tmp_string + "HalfHeight=" + mTestBoard.mGlobalParams.halfheight + "\n";
		
		// Raw check-area rectangles in image coordinates, written as (left, top, right, bottom)
		// and labelled S<strip>_C or S<strip>_T<line> to match the record labels above.
		tmp_string = tmp_string + "\nCheckAreas\n";
		for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {
			TestLine tmpControlLine = mTestBoard.testStrip[iStripIndex].controlLine;
			tmp_string = tmp_string + "S" + iStripIndex + "_C, " +
					"(" + tmpControlLine.checkarea.checkXl + ", " + tmpControlLine.checkarea.checkYt + ", " +
					tmpControlLine.checkarea.checkXr + ", " + tmpControlLine.checkarea.checkYb + ")" +
					"\n";
			for(int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				TestLine tmpTestLine = mTestBoard.testStrip[iStripIndex].testLine[iLineIndex];
				tmp_string = tmp_string + "S" + iStripIndex + "_T" + iLineIndex + ", " +
						"(" + tmpTestLine.checkarea.checkXl + ", " + tmpTestLine.checkarea.checkYt + ", " +
						tmpTestLine.checkarea.checkXr + ", " + tmpTestLine.checkarea.checkYb + ")" +
						"\n";
			}
		}
		
		// The file lands in MY_SDCARD_FILEPATH_FILE and its name is derived from the image name,
		// so running the same image again targets the same file name.
		MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_FILE, MyFileUtility.parseFileName(mImageFileName) + ".txt", tmp_string);
	}
	
	/**
	 * Flattens mTestBoard into display records in strip order, control line first, labelled like
	 * "S0_C" and "S0_T1". Top, peak and bottom are turned from offsets inside the check area into
	 * absolute image rows by adding checkYt, so checkYt 100 and peak 10 give "110". Every value is
	 * stored as a String, which is why the adapter and write2ResultFile cast with (String).
	 */
	private List<HashMap<String, Object>> getData1() {
		HashMap<String, Object> map;
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {
			TestLine tmpControlLine = mTestBoard.testStrip[iStripIndex].controlLine;
			map = new HashMap<String, Object>();
			map.put("tv_0", "S"+Integer.toString(iStripIndex)+"_C");
			map.put("top", Integer.toString(tmpControlLine.checkarea.checkYt + tmpControlLine.mTestResult.top));
			map.put("peak", Integer.toString(tmpControlLine.checkarea.checkYt + tmpControlLine.mTestResult.peak));
			map.put("bottom", Integer.toString(tmpControlLine.checkarea.checkYt + tmpControlLine.mTestResult.bottom));
			map.put("a", Double.toString(tmpControlLine.mTestResult.a));
			map.put("b", Double.toString(tmpControlLine.mTestResult.b));
			map.put("areaMax", Double.toString(tmpControlLine.mTestResult.areaMax));
			map.put("areaAll", Double.toString(tmpControlLine.mTestResult.areaAll));
			map.put("areaMaxW", Double.toString(tmpControlLine.mTestResult.areaMaxW));
			map.put("areaAllW", Double.toString(tmpControlLine.mTestResult.areaAllW));
			map.put("delta", Double.toString(tmpControlLine.mTestResult.delta));
			map.put("cv", Double.toString(tmpControlLine.mTestResult.cv));
			list.add(map);
			
			for(int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				TestLine tmpTestLine = mTestBoard.testStrip[iStripIndex].testLine[iLineIndex];
				map = new HashMap<String, Object>();
				map.put("tv_0", "S"+Integer.toString(iStripIndex)+"_T"+Integer.toString(iLineIndex));
				map.put("top", Integer.toString(tmpTestLine.checkarea.checkYt + tmpTestLine.mTestResult.top));
				map.put("peak", Integer.toString(tmpTestLine.checkarea.checkYt + tmpTestLine.mTestResult.peak));
				map.put("bottom", Integer.toString(tmpTestLine.checkarea.checkYt + tmpTestLine.mTestResult.bottom));
				map.put("a", Double.toString(tmpTestLine.mTestResult.a));
				map.put("b", Double.toString(tmpTestLine.mTestResult.b));
				map.put("areaMax", Double.toString(tmpTestLine.mTestResult.areaMax));
				map.put("areaAll", Double.toString(tmpTestLine.mTestResult.areaAll));
				map.put("areaMaxW", Double.toString(tmpTestLine.mTestResult.areaMaxW));
				map.put("areaAllW", Double.toString(tmpTestLine.mTestResult.areaAllW));
				map.put("delta", Double.toString(tmpTestLine.mTestResult.delta));
				map.put("cv", Double.toString(tmpTestLine.mTestResult.cv));
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Parses the configuration into a new TestBoard, then calls the native detector once per
	 * control line and once per test line, storing each _TestResult on its TestLine. The detector
	 * takes the area as left, right, top, bottom, an order that differs from the Rect order used
	 * in drawing.
	 */
	public int detectLine(String testimage_file) {
		/* call JNI function */
		LineDetectProvider mLineDetectProvider = new LineDetectProvider();
		
		/* read config file */
		String str_configfilename = mConfigFileName;
		mTestBoard = new TestBoard();
		// On failure the new, unread board has already replaced the previous one. The caller shows
		// only a message and does not call displayResults in this case.
		if (!mTestBoard.readConfigFile(str_configfilename)) {
			Toast.makeText(this, "readConfig Error", Toast.LENGTH_SHORT).show();
			return -1;
		}
		String r_file_fullname = testimage_file;
		int lineCount = 0;
		for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {
			// Control lines pass 0 as the sixth argument and test lines pass 1; the remaining
			// arguments after the file name are the same for both.
			_TestResult tmp_test0 = mLineDetectProvider.detectLine(
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt, 
					mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYb,
					r_file_fullname,
					0,
					false,
					80,
					mTestBoard.mGlobalParams.halfheight);
			mTestBoard.testStrip[iStripIndex].controlLine.mTestResult = tmp_test0;
			// Counted whether or not a line was actually found, so the return value reflects the
			// areas processed, not the lines detected.
			lineCount++;
			
			for(int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				_TestResult tmp_test = mLineDetectProvider.detectLine(
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt, 
						mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb,
						r_file_fullname,
						1,
						false,
						80,
						mTestBoard.mGlobalParams.halfheight);
				mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult = tmp_test;
				lineCount++;
			}
		}
		
		return lineCount;
	}

	/**
	 * Caches the five text views of one list row so recycled rows skip repeated findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
		public TextView tv_4;
	}

	/**
	 * Reads the activity's mRecords directly instead of holding its own copy, so counts and rows
	 * always follow the list most recently assigned in displayResults. selectedItem is stored and
	 * returned but not used when building rows.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;
		private int selectedItem = -1;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int index) {
			this.selectedItem = index;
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

		/**
		 * Inflates engineering_jni_row only when no recycled view is supplied, and otherwise takes
		 * the holder back from the view's tag. Columns tv_1 to tv_3 show absolute top, peak and
		 * bottom rows, and tv_4 combines areaMax and areaAll. The other record fields appear only
		 * in the result file.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null; 
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView = View.inflate(mContext.getApplicationContext(), R.layout.engineering_jni_row, null);
				holder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Colours are set on every bind, so a recycled row always takes the current theme's
			// data-area text colour.
			holder.tv_0.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_4.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			
			holder.tv_0.setText((String) mRecords.get(position).get("tv_0"));
			holder.tv_1.setText((String) mRecords.get(position).get("top"));
			holder.tv_2.setText((String) mRecords.get(position).get("peak"));
			holder.tv_3.setText((String) mRecords.get(position).get("bottom"));
			
			String tmp_str =  "areaMax=" + (String) mRecords.get(position).get("areaMax") + "," +  "areaAll=" + (String) mRecords.get(position).get("areaAll");
			// The combined area text is given a smaller size, presumably to fit two numbers in one
			// column; it is reset on every bind.
			holder.tv_4.setTextSize(10);
			holder.tv_4.setText(tmp_str);

			return convertView;
		}

	}
		
}

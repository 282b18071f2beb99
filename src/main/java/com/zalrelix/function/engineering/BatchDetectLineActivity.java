/*
 * Runs offline line detection over a folder of test images and writes the measurements to storage.
 * The user picks a config file, an image directory and an output name (mSV), and the start button
 * launches runnableProcessImages on a worker thread. For each image the worker loads a fresh
 * TestBoard from the config, fills it with detectLine, and keeps it in mLocalTestResults. It then
 * writes one text file per image and one CSV per strip line via generateResultFiles, and posts to
 * mHandler. On the main thread the handler clears the list, closes the progress dialog and toasts
 * the success and failure counts. The config and directory choices are saved in onPause and
 * restored in onResume.
 */
package com.zalrelix.function.engineering;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.dialog.MyFileManagerDialog.MyFileManagerDialogListener;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.testboard.LineDetectProvider;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.testboard.TestBoard.TestLine;
import com.zalrelix.common.testboard._TestResult;
import com.zalrelix.common.util.MyFileUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen state lives in fields shared by the UI callbacks and the worker thread, so the handler is
 * what brings the worker's results back to the main thread.
 */
public class BatchDetectLineActivity extends WeCareBaseActivity {
	private static final String TAG_BatchDetectLineActivity = "BatchDetectLineActivity";
	/**
	 * The *1 views are themed as clickable actions: tv_11 picks the config, tv_21 the directory,
	 * tv_31 edits mSV and tv_41 starts the run. The *2 views show the current config name,
	 * directory and mSV.
	 */
	private TextView tv_11, tv_12, tv_21, tv_22, tv_31, tv_32, tv_41;
	/**
	 * Directory scanned for images; detectLine joins it with each listed file name using "/".
	 */
	private String r_image_filepath = "";
	/**
	 * Set by generateResultFiles before either writer runs, and shared by both writers.
	 */
	private String r_result_filepath = "";
	private String mConfigFileName = null;
	/**
	 * Output subfolder name and CSV file prefix. It is "results" by default, replaced by the
	 * parsed sub path of a chosen directory, or typed in showSVDialog.
	 */
	private String mSV = "results";
	
	/**
	 * Written by the worker thread and read by mHandler only after the worker's message arrives.
	 */
	private int i_files_detected_success = 0;
	private int i_files_detected_failure = 0;
	/**
	 * Both flags must be true before tv_41 starts a run.
	 */
	private boolean isConfigFileSelected = false;
	private boolean isImageDirSelected = false;
	protected MyProgressingDialog mMyProgressingDialog;
	private AlertDialog mDialog = null;
	protected Thread mThread = null;

	/**
	 * Pairs an image file name with the board that detectLine filled for it.
	 */
	private class _LocalTestResult {
		public String _mTestImageFile;
		public TestBoard _mTestBoard;
	}

	/**
	 * Filled and then read by the worker, cleared on the main thread before a run starts and again
	 * in mHandler once the worker reports back.
	 */
	private ArrayList<_LocalTestResult> mLocalTestResults;

	/**
	 * Each pass builds a new TestBoard because detectLine writes results into the board's line
	 * objects. One shared board would be overwritten by every image.
	 */
	private Runnable runnableProcessImages = new Runnable() {
		public void run() {
			// One Message is sent exactly once on every path: what=1 on a config error, what=0
			// after the files are written.
			Message r_msg = new Message();
			i_files_detected_success = 0;
			i_files_detected_failure = 0;

			ArrayList<String> str_files = MyFileUtility
					.getFileList(r_image_filepath);
			for (int i = 0; i < str_files.size(); i++) {
				TestBoard tmp_testboard = new TestBoard();
				boolean isConfigFileRead = tmp_testboard
						.readConfigFile(mConfigFileName);
				// A config read failure ends the whole batch at once. No result files are written,
				// and the handler then drops any results already gathered.
				if (isConfigFileRead == false) {
					r_msg.what = 1;
					mHandler.sendMessage(r_msg);
					return;
				}
				// A null return means the image could not be opened or decoded; it counts as a
				// failure and nothing is stored for it.
				tmp_testboard = detectLine(tmp_testboard, str_files.get(i));
				if (tmp_testboard != null) {
					_LocalTestResult tmp_testresult = new _LocalTestResult();
					tmp_testresult._mTestImageFile = str_files.get(i);
					tmp_testresult._mTestBoard = tmp_testboard;
					mLocalTestResults.add(tmp_testresult);
					i_files_detected_success++;
				} else {
					i_files_detected_failure++;
				}
			}

			// Runs on the worker thread even when no image succeeded. In that case the text loop
			// writes nothing and every CSV slot stays empty, so no file is created.
			generateResultFiles();

			r_msg.what = 0;
			mHandler.sendMessage(r_msg);
		}
	};

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch views and toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every message type, so boards from one run never leak into the next run's
			// files.
			mLocalTestResults.clear();

			dismissProgressingDialog();

			switch (msg.what) {
			case 0:
				Toast.makeText(
						mContext,
						"success=" + i_files_detected_success + ", failure="
								+ i_files_detected_failure, Toast.LENGTH_SHORT)
						.show();
				// The second toast appears only when at least one image failed.
				if (i_files_detected_failure > 0)
					Toast.makeText(
							mContext,
							"there are " + i_files_detected_failure
									+ " errors", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "readConfig Error", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineering_batch_detect_line_frame);
		// Keeps the screen on for the whole batch, which may run for a long time.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(TAG_BatchDetectLineActivity, "-----onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		setTitle(R.string.info_process_image, true, false);

		mLocalUserDataService.clearDebugContextInSharedPreferences();

		// A new list is made on each start; runs launched later clear and refill this one.
		mLocalTestResults = new ArrayList<_LocalTestResult>();

		// Reset here and set again in onResume only if saved values are present.
		isConfigFileSelected = false;
		isImageDirSelected = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keys are the class tag plus the field name, matching what onPause writes.
		mConfigFileName = mLocalUserDataService
				.readStringKeyFromSavedContext(TAG_BatchDetectLineActivity
						+ "_mConfigFileName");
		r_image_filepath = mLocalUserDataService
				.readStringKeyFromSavedContext(TAG_BatchDetectLineActivity
						+ "_r_image_filepath");

		// Only a non-null, non-empty saved value counts as a selection.
		if (mConfigFileName != null && !mConfigFileName.isEmpty()) {
			isConfigFileSelected = true;
			// tv_12 must already be bound by setContents before this runs, as must tv_22 and tv_32
			// below.
			if (MyFileUtility.isFileEncrypted(mConfigFileName)) {
				tv_12.setText(mConfigFileName + " ("
						+ mContext.getString(R.string.info_encrypted) + ")");
			} else {
				tv_12.setText(mConfigFileName);
			}
		}
		if (r_image_filepath != null && !r_image_filepath.isEmpty()) {
			isImageDirSelected = true;
			tv_22.setText(r_image_filepath);
			// mSV itself is not saved, so resuming with a saved directory replaces a typed SV with
			// the directory's parsed sub path.
			mSV = MyFileUtility.parseSubPath(r_image_filepath);
			tv_32.setText(mSV);
		}
		Log.d(TAG_BatchDetectLineActivity, "-----onResume");
	}

	@Override
	public void onPause() {
		super.onPause();

		// Null values are passed as they are, and onResume then treats them as no selection.
		mLocalUserDataService
				.updateStringKeyToSavedContext(TAG_BatchDetectLineActivity
						+ "_mConfigFileName", mConfigFileName);
		mLocalUserDataService
				.updateStringKeyToSavedContext(TAG_BatchDetectLineActivity
						+ "_r_image_filepath", r_image_filepath);

		Log.d(TAG_BatchDetectLineActivity, "-----onPause");
	}

	@Override
	public void setContents() {
		super.setContents();

		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_12 = (TextView) findViewById(R.id.tv_12);
		tv_21 = (TextView) findViewById(R.id.tv_21);
		tv_22 = (TextView) findViewById(R.id.tv_22);
		tv_31 = (TextView) findViewById(R.id.tv_31);
		tv_32 = (TextView) findViewById(R.id.tv_32);
		tv_41 = (TextView) findViewById(R.id.tv_41);

		// Action labels get the theme's round selector and normal text color; value fields below
		// get the data-area background and color.
		tv_11.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_21.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_31.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_41.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_11.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_21.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_31.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_41.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		tv_12.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		tv_22.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		tv_32.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		tv_12.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_22.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_32.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

		// Placeholders; onResume overwrites tv_12 and tv_22 when saved selections exist.
		tv_12.setText("select config file");
		tv_22.setText("select image directory");
		tv_32.setText(mSV);
	}

	@Override
	public void setListeners() {
		super.setListeners();

		tv_11.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The file picker opens in the config folder. The name it returns is kept and
				// later passed unchanged to TestBoard.readConfigFile.
				String r_config_filepath = MyFileUtility.getFilePath(mContext,
						WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);

				MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(
						mContext, R.style.style_dialog,
						R.string.info_configfile, r_config_filepath,
						new MyFileManagerDialogListener() {
							@Override
							public void selectedFile(
									String select_config_filename) {
								mConfigFileName = select_config_filename;
								if (MyFileUtility
										.isFileEncrypted(mConfigFileName)) {
									tv_12.setText(mConfigFileName
											+ " ("
											+ mContext
													.getString(R.string.info_encrypted)
											+ ")");
								} else {
									tv_12.setText(mConfigFileName);
								}
								isConfigFileSelected = true;
							}
						});
				mMyFileManagerDialog.show();
			}
		});

		tv_21.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectDirectoryDialog();
			}
		});

		tv_31.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSVDialog(mSV);
			}
		});

		tv_41.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The config check comes before the directory check, so only the first missing
				// selection is reported.
				if (!isConfigFileSelected) {
					Toast.makeText(mContext, "Config file NOT selected",
							Toast.LENGTH_SHORT).show();
				} else if (!isImageDirSelected) {
					Toast.makeText(mContext, "Image directory NOT selected",
							Toast.LENGTH_SHORT).show();
				} else {
					// The non-cancelable progress dialog is shown before the thread starts, and
					// mHandler dismisses it when the worker reports back.
					showProgressingDialog();
					startThreadProcessImages();
				}
			}
		});
	}

	/**
	 * Returns the same board with mTestResult filled in for every control line and test line, or
	 * null if the file cannot be opened or decoded. The decoded bitmap only proves the file is a
	 * readable image; LineDetectProvider is handed the path, not the bitmap.
	 */
	public TestBoard detectLine(TestBoard testboard, String testimage_file) {
		LineDetectProvider mLineDetectProvider = new LineDetectProvider();
		
		// testimage_file is a bare name from getFileList, so the directory is prefixed here.
		String r_file_fullname = r_image_filepath + "/" + testimage_file;
		FileInputStream fis;
		try {
			fis = new FileInputStream(r_file_fullname);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		// decodeStream returns null for data it cannot decode. The stream is closed before that
		// null is checked, so it is closed either way.
		Bitmap tmp_bitmap = BitmapFactory.decodeStream(fis);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (tmp_bitmap == null) {
			return null;
		}

		// Walks stripCount entries of testStrip, then lineCount entries of each strip's testLine.
		for (int iStripIndex = 0; iStripIndex < testboard.stripCount; iStripIndex++) {
			// The check area is passed as Xl, Xr, Yt, Yb. The integer after the path is 0 for a
			// control line and 1 for a test line; 80 and halfheight are the same for both.
			_TestResult test1 = mLineDetectProvider
					.detectLine(
							testboard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
							testboard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
							testboard.testStrip[iStripIndex].controlLine.checkarea.checkYt,
							testboard.testStrip[iStripIndex].controlLine.checkarea.checkYb,
							r_file_fullname, 0, false,
							80,
							testboard.mGlobalParams.halfheight);
			testboard.testStrip[iStripIndex].controlLine.mTestResult = test1;

			for (int iLineIndex = 0; iLineIndex < testboard.testStrip[iStripIndex].lineCount; iLineIndex++) {
				_TestResult test2 = mLineDetectProvider
						.detectLine(
								testboard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
								testboard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
								testboard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
								testboard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb,
								r_file_fullname, 1, false,
								80,
								testboard.mGlobalParams.halfheight);
				testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult = test2;
			}
		}
		return testboard;
	}

	/**
	 * r_result_filepath must be set before the two writers, which both read it. Its folder is the
	 * file root plus mSV, e.g. mSV "batchA" gives a path ending "batchA/".
	 */
	public void generateResultFiles() {
		Log.d(TAG_BatchDetectLineActivity, "----generateResultFiles");

		r_result_filepath = MyFileUtility.getFilePath(mContext,
				WeCareConstants.MY_SDCARD_FILEPATH_FILE + mSV + "/");

		write2ResultFiles();
		write2CVSfile();
	}

	/**
	 * Writes one text file per successful image, named after the image file plus ".txt", e.g.
	 * "img01.jpg" becomes "img01.jpg.txt". It holds per-line results, the line total, global
	 * parameters and check areas.
	 */
	public void write2ResultFiles() {
		for (int i = 0; i < mLocalTestResults.size(); i++) {
			int lineCount = 0;
			String tmp_string = "";
			tmp_string = "TestImageFile = "
					+ mLocalTestResults.get(i)._mTestImageFile + "\n\n";

			TestBoard tmp_testboard = mLocalTestResults.get(i)._mTestBoard;
			for (int j = 0; j < tmp_testboard.stripCount; j++) {
				TestLine tmp_controlline = tmp_testboard.testStrip[j].controlLine;
				// top, peak and bottom are printed with checkYt added, e.g. peak 15 in an area
				// with checkYt 120 prints peak=135. The other fields are printed as returned.
				int tmp_y = tmp_controlline.checkarea.checkYt;
				String tmp_top = String
						.valueOf(tmp_controlline.mTestResult.top + tmp_y);
				String tmp_peak = String
						.valueOf(tmp_controlline.mTestResult.peak + tmp_y);
				String tmp_bottom = String
						.valueOf(tmp_controlline.mTestResult.bottom + tmp_y);
				String tmp_a = String.valueOf(tmp_controlline.mTestResult.a);
				String tmp_b = String.valueOf(tmp_controlline.mTestResult.b);
				String tmp_areaMax = String
						.valueOf(tmp_controlline.mTestResult.areaMax);
				String tmp_areaAll = String
						.valueOf(tmp_controlline.mTestResult.areaAll);
				String tmp_areaMaxW = String
						.valueOf(tmp_controlline.mTestResult.areaMaxW);
				String tmp_areaAllW = String
						.valueOf(tmp_controlline.mTestResult.areaAllW);
				String tmp_delta = String
						.valueOf(tmp_controlline.mTestResult.delta);
				String tmp_cv = String
						.valueOf(tmp_controlline.mTestResult.cv);
				// Section labels are S<strip>_C for a control line and S<strip>_T<line> for a test
				// line, both counted from zero.
				tmp_string += "S" + j + "_C" + "\n" + "top=" + tmp_top
						+ ", peak=" + tmp_peak + ", bottom=" + tmp_bottom
						+ "\na=" + tmp_a + ", b=" + tmp_b + "\nareaMax="
						+ tmp_areaMax + ", areaAll=" + tmp_areaAll
						+ ", areaMaxW=" + tmp_areaMaxW + ", areaAllW="
						+ tmp_areaAllW + "\ndelta="+ tmp_delta + ", cv=" + tmp_cv + "\n";
				// Counts the control line and test lines of every strip, e.g. 2 strips with 2 test
				// lines each give 2 + 4 = 6.
				lineCount++;

				for (int k = 0; k < tmp_testboard.testStrip[j].lineCount; k++) {
					TestLine tmp_testline = tmp_testboard.testStrip[j].testLine[k];
					int tmp_t_y = tmp_testline.checkarea.checkYt;
					String tmp_t_top = String
							.valueOf(tmp_testline.mTestResult.top + tmp_t_y);
					String tmp_t_peak = String
							.valueOf(tmp_testline.mTestResult.peak + tmp_t_y);
					String tmp_t_bottom = String
							.valueOf(tmp_testline.mTestResult.bottom + tmp_t_y);
					String tmp_t_a = String.valueOf(tmp_testline.mTestResult.a);
					String tmp_t_b = String.valueOf(tmp_testline.mTestResult.b);
					String tmp_t_areaMax = String.valueOf(tmp_testline.mTestResult.areaMax);
					String tmp_t_areaAll = String.valueOf(tmp_testline.mTestResult.areaAll);
					String tmp_t_areaMaxW = String.valueOf(tmp_testline.mTestResult.areaMaxW);
					String tmp_t_areaAllW = String.valueOf(tmp_testline.mTestResult.areaAllW);
					String tmp_t_delta = String.valueOf(tmp_testline.mTestResult.delta);
					String tmp_t_cv = String.valueOf(tmp_testline.mTestResult.cv);
					tmp_string += "S" + j + "_T" + k + "\n" + "top=" + tmp_t_top
							+ ", peak=" + tmp_t_peak + ", bottom=" + tmp_t_bottom
							+ "\na=" + tmp_t_a + ", b=" + tmp_t_b + "\nareaMax="
							+ tmp_t_areaMax + ", areaAll=" + tmp_t_areaAll
							+ ", areaMaxW=" + tmp_t_areaMaxW + ", areaAllW="
							+ tmp_t_areaAllW + "\ndelta=" + tmp_t_delta
							+ ", cv=" + tmp_t_cv + "\n";
					lineCount++;
				}
			}

			tmp_string += "\n" + "lineCount=" + lineCount + "\n";

			tmp_string = tmp_string + "\n" + "GlobalParams" + "\n";
			tmp_string = tmp_string + "ImageWidth="
					+ tmp_testboard.mGlobalParams.imageW + "\n";
			tmp_string = tmp_string + "ImageHeight="
					+ tmp_testboard.mGlobalParams.imageH + "\n";
			tmp_string = tmp_string + "EdgeThreshold="
					+ tmp_testboard.mGlobalParams.edgeThresh + "\n";
			tmp_string = tmp_string + "LineThreshold="
					+ tmp_testboard.mGlobalParams.lineThresh + "\n";
			tmp_string = tmp_string + "WinW=" + tmp_testboard.mGlobalParams.winW
					+ "\n";
			tmp_string = tmp_string + "WinH=" + tmp_testboard.mGlobalParams.winH
					+ "\n";

			// Check areas are printed as (Xl, Yt, Xr, Yb), an order that differs from the argument
			// order detectLine passes.
			tmp_string = tmp_string + "\n" + "CheckAreas" + "\n";
			for (int iStripIndex = 0; iStripIndex < tmp_testboard.stripCount; iStripIndex++) {
				TestLine tmpControlLine = tmp_testboard.testStrip[iStripIndex].controlLine;
				tmp_string += "S" + iStripIndex + "_C" + ", " + "("
						+ tmpControlLine.checkarea.checkXl + ", "
						+ tmpControlLine.checkarea.checkYt + ", "
						+ tmpControlLine.checkarea.checkXr + ", "
						+ tmpControlLine.checkarea.checkYb + ")" + "\n";

				for (int iLineIndex = 0; iLineIndex < tmp_testboard.testStrip[iStripIndex].lineCount; iLineIndex++) {
					TestLine tmp_testline = tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex];
					tmp_string += "S" + iStripIndex + "_T" + iLineIndex + ", "
							+ "(" + tmp_testline.checkarea.checkXl + ", "
							+ tmp_testline.checkarea.checkYt + ", "
							+ tmp_testline.checkarea.checkXr + ", "
							+ tmp_testline.checkarea.checkYb + ")" + "\n";
				}
			}

			// Each image's file is written as soon as its text is built, inside the loop.
			MyFileUtility.write2SDFromInput(r_result_filepath,
					mLocalTestResults.get(i)._mTestImageFile + ".txt",
					tmp_string);
		}
	}

	/**
	 * Builds one CSV per line slot across all successful images. Slots are indexed [strip] for
	 * control lines and [strip][test line] for test lines, in fixed 3 or 3x3 arrays, so boards
	 * must have at most 3 strips and 3 test lines per strip or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void write2CVSfile() {
		String tmp_string_c[] = new String[3];
		double tmp_c_areaMax_sum[] = new double[3];
		double tmp_c_areaAll_sum[] = new double[3];
		double tmp_c_areaMaxW_sum[] = new double[3];
		double tmp_c_areaAllW_sum[] = new double[3];

		String tmp_string_t[][] = new String[3][];
		double tmp_t_areaMax_sum[][] = new double[3][];
		double tmp_t_areaAll_sum[][] = new double[3][];
		double tmp_t_areaMaxW_sum[][] = new double[3][];
		double tmp_t_areaAllW_sum[][] = new double[3][];

		// Every slot starts as the "" literal with zero sums; the write loop later uses this to
		// tell slots that got rows from slots that got none.
		for (int i = 0; i < 3; i++) {
			tmp_string_c[i] = "";
			tmp_c_areaMax_sum[i] = 0.0;
			tmp_c_areaAll_sum[i] = 0.0;
			tmp_c_areaMaxW_sum[i] = 0.0;
			tmp_c_areaAllW_sum[i] = 0.0;

			tmp_string_t[i] = new String[3];
			tmp_t_areaMax_sum[i] = new double[3];
			tmp_t_areaAll_sum[i] = new double[3];
			tmp_t_areaMaxW_sum[i] = new double[3];
			tmp_t_areaAllW_sum[i] = new double[3];

			for (int j = 0; j < 3; j++) {
				tmp_string_t[i][j] = "";
				tmp_t_areaMax_sum[i][j] = 0.0;
				tmp_t_areaAll_sum[i][j] = 0.0;
				tmp_t_areaMaxW_sum[i][j] = 0.0;
				tmp_t_areaAllW_sum[i][j] = 0.0;
			}
		}

		// Each image adds one CSV row to each of its line slots and adds its area values to that
		// slot's sums.
		for (int i = 0; i < mLocalTestResults.size(); i++) {
			TestBoard tmp_testboard = mLocalTestResults.get(i)._mTestBoard;
			for (int j = 0; j < tmp_testboard.stripCount; j++) {
				TestLine tmp_controlline = tmp_testboard.testStrip[j].controlLine;
				int tmp_y = tmp_controlline.checkarea.checkYt;
				String tmp_top = String
						.valueOf(tmp_controlline.mTestResult.top + tmp_y);
				String tmp_peak = String
						.valueOf(tmp_controlline.mTestResult.peak + tmp_y);
				String tmp_bottom = String
						.valueOf(tmp_controlline.mTestResult.bottom + tmp_y);
				String tmp_a = String.valueOf(tmp_controlline.mTestResult.a);
				String tmp_b = String.valueOf(tmp_controlline.mTestResult.b);
				String tmp_areaMax = String
						.valueOf(tmp_controlline.mTestResult.areaMax);
				String tmp_areaAll = String
						.valueOf(tmp_controlline.mTestResult.areaAll);
				String tmp_areaMaxW = String
						.valueOf(tmp_controlline.mTestResult.areaMaxW);
				String tmp_areaAllW = String
						.valueOf(tmp_controlline.mTestResult.areaAllW);
				String tmp_delta = String
						.valueOf(tmp_controlline.mTestResult.delta);
				String tmp_cv = String
						.valueOf(tmp_controlline.mTestResult.cv);

				// Sums are taken from the raw double fields, not from the strings built above.
				tmp_c_areaMax_sum[j] += tmp_controlline.mTestResult.areaMax;
				tmp_c_areaAll_sum[j] += tmp_controlline.mTestResult.areaAll;
				tmp_c_areaMaxW_sum[j] += tmp_controlline.mTestResult.areaMaxW;
				tmp_c_areaAllW_sum[j] += tmp_controlline.mTestResult.areaAllW;

				tmp_string_c[j] += tmp_top + "," + tmp_peak + "," + tmp_bottom
						+ "," + tmp_a + "," + tmp_b + "," + tmp_areaMax + ","
						+ tmp_areaAll + "," + tmp_areaMaxW + ","
						+ tmp_areaAllW + "," + tmp_delta + "," + tmp_cv + "\n";

				for (int k = 0; k < tmp_testboard.testStrip[j].lineCount; k++) {
					TestLine tmp_testline = tmp_testboard.testStrip[j].testLine[k];
					int tmp_t_y = tmp_testline.checkarea.checkYt;
					String tmp_t_top = String
							.valueOf(tmp_testline.mTestResult.top + tmp_t_y);
					String tmp_t_peak = String
							.valueOf(tmp_testline.mTestResult.peak + tmp_t_y);
					String tmp_t_bottom = String
							.valueOf(tmp_testline.mTestResult.bottom + tmp_t_y);
					String tmp_t_a = String
							.valueOf(tmp_testline.mTestResult.a);
					String tmp_t_b = String
							.valueOf(tmp_testline.mTestResult.b);
					String tmp_t_areaMax = String
							.valueOf(tmp_testline.mTestResult.areaMax);
					String tmp_t_areaAll = String
							.valueOf(tmp_testline.mTestResult.areaAll);
					String tmp_t_areaMaxW = String
							.valueOf(tmp_testline.mTestResult.areaMaxW);
					String tmp_t_areaAllW = String
							.valueOf(tmp_testline.mTestResult.areaAllW);
					String tmp_t_delta = String
							.valueOf(tmp_testline.mTestResult.delta);
					String tmp_t_cv = String
							.valueOf(tmp_testline.mTestResult.cv);

					tmp_t_areaMax_sum[j][k] += tmp_testline.mTestResult.areaMax;
					tmp_t_areaAll_sum[j][k] += tmp_testline.mTestResult.areaAll;
					tmp_t_areaMaxW_sum[j][k] += tmp_testline.mTestResult.areaMaxW;
					tmp_t_areaAllW_sum[j][k] += tmp_testline.mTestResult.areaAllW;

					tmp_string_t[j][k] += tmp_t_top + "," + tmp_t_peak + ","
							+ tmp_t_bottom + "," + tmp_t_a + "," + tmp_t_b
							+ "," + tmp_t_areaMax + "," + tmp_t_areaAll + ","
							+ tmp_t_areaMaxW + "," + tmp_t_areaAllW + ","
							+ tmp_t_delta + "," + tmp_t_cv + "\n";
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			// A slot still holding the initial "" literal had no row appended, because each +=
			// yields a new String, so no file is written for it.
			if (tmp_string_c[i] != "") {
				// Averages divide by the number of successful images, e.g. areaMax 10 and 14 over
				// 2 images gives 12.0. This equals a per-slot mean when every board read from the
				// config has the same layout.
				tmp_c_areaMax_sum[i] = tmp_c_areaMax_sum[i]
						/ (mLocalTestResults.size());
				tmp_c_areaAll_sum[i] = tmp_c_areaAll_sum[i]
						/ (mLocalTestResults.size());
				tmp_c_areaMaxW_sum[i] = tmp_c_areaMaxW_sum[i]
						/ (mLocalTestResults.size());
				tmp_c_areaAllW_sum[i] = tmp_c_areaAllW_sum[i]
						/ (mLocalTestResults.size());

				// The four average lines and the column header are put in front of the data rows,
				// which stay in image order.
				tmp_string_c[i] = "avg_areaMax,"
						+ String.valueOf(tmp_c_areaMax_sum[i]) + "\n"
						+ "avg_areaAll,"
						+ String.valueOf(tmp_c_areaAll_sum[i]) + "\n"
						+ "avg_areaMaxW,"
						+ String.valueOf(tmp_c_areaMaxW_sum[i]) + "\n"
						+ "avg_areaAllW,"
						+ String.valueOf(tmp_c_areaAllW_sum[i]) + "\n"
						+ "top,peak,bottom,a,b,areaMax,areaAll,areaMaxW,areaAllW,delta,cv\n"
						+ tmp_string_c[i];

				// e.g. mSV "results" and strip 1 give "results_S1C.csv".
				String tmp_c_file = mSV + "_S" + i + "C" + ".csv";
				MyFileUtility.write2SDFromInput(r_result_filepath, tmp_c_file,
						tmp_string_c[i]);
			}

			for (int j = 0; j < 3; j++) {
				if (tmp_string_t[i][j] != "") {
					tmp_t_areaMax_sum[i][j] = tmp_t_areaMax_sum[i][j]
							/ (mLocalTestResults.size());
					tmp_t_areaAll_sum[i][j] = tmp_t_areaAll_sum[i][j]
							/ (mLocalTestResults.size());
					tmp_t_areaMaxW_sum[i][j] = tmp_t_areaMaxW_sum[i][j]
							/ (mLocalTestResults.size());
					tmp_t_areaAllW_sum[i][j] = tmp_t_areaAllW_sum[i][j]
							/ (mLocalTestResults.size());

					tmp_string_t[i][j] = "avg_areaMax,"
							+ String.valueOf(tmp_t_areaMax_sum[i][j]) + "\n"
							+ "avg_areaAll,"
							+ String.valueOf(tmp_t_areaAll_sum[i][j]) + "\n"
							+ "avg_areaMaxW,"
							+ String.valueOf(tmp_t_areaMaxW_sum[i][j]) + "\n"
							+ "avg_areaAllW,"
							+ String.valueOf(tmp_t_areaAllW_sum[i][j]) + "\n"
							+ "top,peak,bottom,a,b,areaMax,areaAll,areaMaxW,areaAllW,delta,cv\n"
							+ tmp_string_t[i][j];

					String tmp_t_file = mSV + "_S" + i + "T" + j + ".csv";
					MyFileUtility.write2SDFromInput(r_result_filepath,
							tmp_t_file, tmp_string_t[i][j]);
				}
			}
		}
	}

	/**
	 * Any SV dialog still tracked in mDialog is dismissed first, so only one is open. Confirm
	 * stores the text as typed, empty text included, and cancel leaves mSV unchanged.
	 */
	public void showSVDialog(String str_sv) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = getLayoutInflater().inflate(R.layout.dialog_number, null);
		final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);
		builder.setTitle("SV");
		builder.setView(layout);
		et_1.setText(str_sv);
		builder.setPositiveButton(R.string.info_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						mSV = et_1.getText().toString();
						tv_32.setText(mSV);
					}
				});
		builder.setNegativeButton(R.string.info_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		mDialog = builder.show();
	}

	/**
	 * Lists the directories under the image root. The first entry always maps to the image root
	 * itself and resets mSV to "results"; any other entry is resolved with getFilePath and mSV is
	 * parsed from it.
	 */
	public void selectDirectoryDialog() {
		final String r_image_path = MyFileUtility.getFilePath(mContext,
				WeCareConstants.MY_SDCARD_FILEPATH_IMAGE);

		ArrayList<String> str_array_dirs = MyFileUtility.getDirList(r_image_path);
		final String str_dirs[] = new String[str_array_dirs.size()];
		str_array_dirs.toArray(str_dirs);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("select image directory");
		builder.setItems(str_dirs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry in str_dirs.
				if (which == 0) {
					r_image_filepath = MyFileUtility.getFilePath(mContext,
							WeCareConstants.MY_SDCARD_FILEPATH_IMAGE);
					tv_22.setText(r_image_filepath);
					mSV = "results";
				} else {
					r_image_filepath = MyFileUtility.getFilePath(mContext,
							str_dirs[which]);
					tv_22.setText(r_image_filepath);
					mSV = MyFileUtility.parseSubPath(r_image_filepath);
				}
				tv_32.setText(mSV);
				isImageDirSelected = true;
			}
		});

		// This local shadows the mDialog field, so this dialog is not tracked by the field and
		// showSVDialog does not dismiss it.
		final AlertDialog mDialog = builder.show();
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Each call creates a new dialog and replaces the field. The dialog is not cancelable, so the
	 * worker's message is what closes it.
	 */
	private void showProgressingDialog() {
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(mContext,
						getString(R.string.info_sync) + getString(R.string.info_cancel),
						Toast.LENGTH_LONG).show();
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(R.string.info_inprogress);
	}

	/**
	 * Null-checked and then nulled, so a second call does nothing.
	 */
	private void dismissProgressingDialog() {
		if (mMyProgressingDialog != null)
			mMyProgressingDialog.dismiss();
		mMyProgressingDialog = null;
	}

	/**
	 * Starts a new worker on the shared runnable, so the counters, result list and output files
	 * are shared with any earlier run. The previous thread reference is interrupted and dropped
	 * first.
	 */
	public void startThreadProcessImages() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}

		// Cleared on the main thread before the worker starts, so the list begins each run empty.
		mLocalTestResults.clear();

		mThread = new Thread(runnableProcessImages);
		mThread.start();
	}
}

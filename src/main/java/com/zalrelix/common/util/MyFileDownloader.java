/*
 * Downloads whichever of the given files are missing under a local path, one at a time, from a
 * fixed HTTP base URL, then calls the listener. start() drops the files already present and opens
 * a cancelable progress dialog. Each file is fetched on a new worker thread, which sends a result
 * code to a handler; the handler advances the shared index and starts the next download, or after
 * the last one dismisses the dialog and calls proceedFiles(). Cancelling the dialog sets a flag
 * and disconnects, so later results are ignored.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.dialog.MyProgressingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyFileDownloader {
	private static String TAG_MyFileDownloader = "MyFileDownloader";
	
	public interface MyFileDownloaderListener{
		public void proceedFiles();
	}
	private Context mContext;
	private LocalUserDataService mLocalUserDataService;
	private MyFileDownloaderListener mListener = null;
	protected MyProgressingDialog mMyProgressingDialog;
	private HttpURLConnection mHttpURLConnection = null;
	private String[] mFileNames;
	protected List<String> mFileName2Download;
	/**
	 * Position in mFileName2Download of the file being fetched; the worker thread reads it and
	 * only start() and the handler change it.
	 */
	protected int mFileIndex;
	private String mPath;
	/**
	 * The file name is appended with no separator, so "a.json" becomes this base plus "a.json".
	 */
	private String mURLStringConfigFileLocation = "http://config.example/productconfig/";
	/**
	 * Once true, the handler drops every result, so the chain stops; start() clears it for a new
	 * run.
	 */
	private volatile boolean mCancelled = false;
	public MyFileDownloader(Context context, String path, String[] filename, MyFileDownloaderListener listener) {
		mContext = context;
		this.mPath = path;
		this.mFileNames = filename;
		mLocalUserDataService = new LocalUserDataService(mContext);
		mListener = listener;
	}
	
	private void showProgressingDialog(int message) {
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(true);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Set before disconnecting so that a result already queued, or the -1 the
				// disconnect causes, is dropped by the handler.
				mCancelled = true;
				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
					mHttpURLConnection = null;
				}
				if(runnableDownloadFile != null){
					mHandlerDownloadFile.removeCallbacks(runnableDownloadFile);
				}
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(message);		
	}
	
	private void dismissProgressingDialog() {
		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
		}
		mMyProgressingDialog = null;
	}	
	
	public void start(){
		mCancelled = false;
		mFileName2Download = new ArrayList<String>();
		String tmp_file;
		// A file is queued only when its full path does not exist yet, so present files are never
		// fetched again.
		for (int i=0; i<mFileNames.length; i++){
			tmp_file = MyFileUtility.getFullFileName(mContext, mPath, mFileNames[i]);
			if (MyFileUtility.isFileExist(tmp_file)== false){
				mFileName2Download.add(mFileNames[i]);
			}
		}
		
		// With nothing missing, the listener runs at once and no dialog is shown.
		if (mFileName2Download.size() == 0){
			if (mListener != null){
				mListener.proceedFiles();
			}
		}else{
			mFileIndex = 0;
			showProgressingDialog(R.string.info_sync_inprogress);
			startThreadDownloadFile();		
		}
	}
	
	public void startThreadDownloadFile(){
		// When offline or without a network, the run ends here: the dialog closes and
		// proceedFiles() is not called.
		if (mLocalUserDataService.isoffline==false && MyHttpUtility.hasNetwork(mContext)) {
			// The next thread is started only from the handler, so downloads never overlap.
			Thread thread = new Thread(runnableDownloadFile);
			thread.start();			
		}else{
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			dismissProgressingDialog();
		}

	}
	
	private Runnable runnableDownloadFile = new Runnable(){
		@Override
		public void run() {
			Log.d(TAG_MyFileDownloader, "download file ...");
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				String urlPath = new StringBuilder(mURLStringConfigFileLocation).append(mFileName2Download.get(mFileIndex)).toString();
				URL url = new URL(urlPath);
				// Kept in the field so the cancel listener can disconnect it; the local copy
				// survives the listener nulling the field, for the finally block.
				mHttpURLConnection = (HttpURLConnection) url.openConnection();
				conn = mHttpURLConnection;
				mHttpURLConnection.setConnectTimeout(5000);
				mHttpURLConnection.setRequestMethod("GET");
				mHttpURLConnection.connect();
				is = mHttpURLConnection.getInputStream();
				// A non-200 status sends 0, which the handler treats as success. Codes of 400 and
				// up already throw in getInputStream() and reach the catch.
				if (mHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandlerDownloadFile.sendEmptyMessage(0);
					// toasts must be shown on the main thread
					mHandlerDownloadFile.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "HTTP return error", Toast.LENGTH_SHORT).show();
						}
					});
				}
				else {
					String path = MyFileUtility.getFilePath(mContext, mPath);
					Log.d(TAG_MyFileDownloader, "path=" + path);
					File resultFile = MyFileUtility.write2SDFromInput(path, mFileName2Download.get(mFileIndex), is);
					if(resultFile!=null){
						mHandlerDownloadFile.sendEmptyMessage(0);
					}
					else {
						// Code 1 means the write returned no file; the handler reports it and
						// moves on.
						mHandlerDownloadFile.sendEmptyMessage(1);
					}
				}
			}
			catch(Exception e) {
				mHandlerDownloadFile.sendEmptyMessage(-1);
				e.printStackTrace();
			}
			finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};
	
	private Handler mHandlerDownloadFile = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_MyFileDownloader, "mHandlerDownloadFile::Handler()");
			if (mCancelled) {
				return;
			}
			// Advanced before the switch, so with 3 files the third result makes it 3, not below
			// 3, and the run finishes.
			mFileIndex++;
			switch (msg.what) {
			// Codes 1 and -1 land here and, with no break, fall into case 0.
			default: // a failed file is reported and skipped; the rest go on
				Toast.makeText(mContext, "download error", Toast.LENGTH_SHORT).show();
			case 0: {
				if (mFileIndex < mFileName2Download.size()) {
					startThreadDownloadFile();
				} else {
					// finish data download
					dismissProgressingDialog();
					// The count is files attempted, failures included.
					Toast.makeText(mContext, "all files downloaded ("+mFileIndex+")", Toast.LENGTH_SHORT).show();
					if (mListener != null){
						mListener.proceedFiles();
					}
				}				
				break;
			}
			}
		}
	};	
}

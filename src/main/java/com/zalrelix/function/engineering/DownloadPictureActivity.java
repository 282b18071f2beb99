/*
 * Exercises network download and local saving from an engineering screen with three buttons. Each
 * button shows a non-cancelable progress dialog and starts a worker thread running one of three
 * runnables. Each worker reports back to its own handler by sending message 1 for success or 0 for
 * failure; the handler dismisses the dialog and shows the result. The picture download fills the
 * shared mBitmap, which the save runnable later writes to the download directory and which is
 * cleared after a successful save. The file download streams the same URL straight to disk without
 * decoding it.
 */
package com.zalrelix.function.engineering;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPictureActivity extends WeCareBaseActivity
{
	private static final String TAG_DownloadPictureActivity = "DownloadPictureActivity";

	/**
	 * Only one progress dialog is tracked at a time; each click replaces the reference, and
	 * dismissal sets it to null.
	 */
	protected MyProgressingDialog mMyProgressingDialog;
	protected Thread mThreadSync;

	private ImageView mImageView;
	private String mURLPath = null;
	/**
	 * The base address and file name are joined with no separator added, so mURL must end with a
	 * slash.
	 */
	private String mURL = "http://www.baidu.com/img/";
	private String mURLFilename = "bd_logo.png";
	private String mDownloadPath = WeCareConstants.MY_SDCARD_FILEPATH_DOWNLOAD;
	private String mPictureName = "1.png";
	private String mFileName = "2.png";
	/**
	 * Written by the download worker, then read or cleared by the save worker and the UI handlers.
	 */
	private Bitmap mBitmap;

	private Button bt_downloadpicture;
	private Button bt_savepicture;
	private Button bt_downloadfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.engineering_download_frame);
		Log.d(TAG_DownloadPictureActivity, "-----onCreate");
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		setTitle(R.string.app_name2, true, false);
	}

	@Override
	public void setContents()
	{
		super.setContents();
		
		mImageView = (ImageView)findViewById(R.id.imgSource);
		bt_downloadpicture = (Button)findViewById(R.id.bt_downloadpicture);
		bt_savepicture = (Button)findViewById(R.id.bt_savepicture);
		bt_downloadfile = (Button)findViewById(R.id.bt_downloadfile);
	}
	
	@Override
	public void setListeners()
	{
		super.setListeners();
		
		bt_downloadpicture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showProgressingDialog();
				// The picture download is refused when the user is offline or no network is
				// present; the dialog is dismissed before returning so it does not stay on screen.
				if (mLocalUserDataService.isoffline || !MyHttpUtility.hasNetwork(mContext)) {
					dismissProgressingDialog();
					Toast.makeText(DownloadPictureActivity.this, R.string.error_no_network, Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(runnableDownloadPicture).start();
			}
		});
		
		bt_savepicture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showProgressingDialog();
				new Thread(runnableSavePicture).start();
			}
		});

		bt_downloadfile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showProgressingDialog();
				// Unlike the picture download, this checks only for a network, not the user's
				// offline flag.
				if (!MyHttpUtility.hasNetwork(mContext)) {
					dismissProgressingDialog();
					Toast.makeText(DownloadPictureActivity.this, R.string.error_no_network, Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(runnableDownloadFile).start();
			}
		});
	}

	private Runnable runnableDownloadPicture = new Runnable() {
		public void run() {
			Log.d(TAG_DownloadPictureActivity, "download picture ...");
			
			try {
				// The URL is requested twice. getImage fetches the bytes and returns null unless
				// the response is 200; a second stream request is then decoded, and that second
				// decode is what mBitmap ends up holding.
				mURLPath = mURL + mURLFilename;
				byte[] data = getImage(mURLPath);	
				if (data != null) 
				{
					mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					InputStream imageStream = getImageStream(mURLPath);
					try {
						mBitmap = BitmapFactory.decodeStream(imageStream);
					} finally {
						if (imageStream != null) {
							imageStream.close();
						}
					}
					// If decoding produced null, mHandle1 leaves the image view unchanged.
					mHandle1.sendEmptyMessage(1);
				}
				else
				{
					mHandle1.sendEmptyMessage(0);
					// Toasts from this worker thread must go through showToastOnUiThread.
					showToastOnUiThread("Image error!");    
				}
			} catch (Exception e) {
				mHandle1.sendEmptyMessage(0);
				showToastOnUiThread("无法链接网络！");  
				e.printStackTrace();
			}
		}
	};
	
	private Runnable runnableSavePicture = new Runnable() 
	{
		public void run() {
			Log.d(TAG_DownloadPictureActivity, "save picture ...");
			
			try {
				if (mBitmap != null)
				{
					// The bitmap is saved under the app's download path as mPictureName; with no
					// bitmap loaded, failure is reported at once.
					String path = MyFileUtility.getFilePath(mContext, mDownloadPath);
					saveFile(mBitmap, path, mPictureName);
					mHandle2.sendEmptyMessage(1);
				} else {	
					mHandle2.sendEmptyMessage(0);
				}
			} catch (IOException e) {
				mHandle2.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	};

	private Runnable runnableDownloadFile = new Runnable() {
		public void run() {
			Log.d(TAG_DownloadPictureActivity, "download file ...");
			
			HttpURLConnection urlConn = null;
			InputStream is = null;
			try {
				String urlPath = mURL + mURLFilename;
				URL url = new URL(urlPath);
				urlConn = (HttpURLConnection) url.openConnection(); 
				urlConn.setConnectTimeout(5 * 1000);// 超时设置 
				urlConn.setRequestMethod("GET");// 设置请求方式 
				is = urlConn.getInputStream();// 得到网络返回的输入流 
				
				// For HttpURLConnection, getInputStream already throws on error statuses such as
				// 404, so those reach the catch; this branch covers other non-200 codes.
				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandle3.sendEmptyMessage(0);
					showToastOnUiThread("HTTP return error");  
				}
				else
				{
					String path = MyFileUtility.getFilePath(mContext, mDownloadPath);
					Log.d(TAG_DownloadPictureActivity, "path="+path);
					// A null result from write2SDFromInput counts as failure.
					File resultFile = MyFileUtility.write2SDFromInput(path, mFileName, is);
					
					if(resultFile != null){
						mHandle3.sendEmptyMessage(1);
					}else{
						mHandle3.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
				mHandle3.sendEmptyMessage(0);
				showToastOnUiThread("无法链接网络！");
				e.printStackTrace();
			} finally {
				// The stream and connection are released in finally, so every path, including
				// exceptions, frees them.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
		}
	};

	/**
	 * Finishes the picture download: it always dismisses the dialog, then shows mBitmap on message
	 * 1 or a failure toast on anything else.
	 */
	private Handler mHandle1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG_DownloadPictureActivity, "mHandle1::Handler()");
			
			dismissProgressingDialog();

			switch(msg.what)
			{
			case 1:
				if (mBitmap != null) {
					mImageView.setImageBitmap(mBitmap);   
				}
				break;
			default:
				Toast.makeText(DownloadPictureActivity.this, R.string.info_savepicture_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private Handler mHandle2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG_DownloadPictureActivity, "mHandle2::Handler()");
			
			dismissProgressingDialog();

			switch(msg.what)
			{
			case 1:
				// Clearing the bitmap here means a second save without a new download reports
				// failure.
				mBitmap = null;
				Toast.makeText(DownloadPictureActivity.this, R.string.info_savepicture_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(DownloadPictureActivity.this, R.string.info_savepicture_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};	
	
	private Handler mHandle3 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG_DownloadPictureActivity, "mHandle3::Handler()");
			
			dismissProgressingDialog();

			switch(msg.what)
			{
			case 1:
				Toast.makeText(DownloadPictureActivity.this, R.string.info_savefile_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(DownloadPictureActivity.this, R.string.info_savefile_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};	

	/** Show a toast from a worker thread */
	private void showToastOnUiThread(final String text)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DownloadPictureActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the whole body as bytes when the response code is 200, or null otherwise.
	 */
	public byte[] getImage(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(5 * 1000);// 超时设置 
		conn.setRequestMethod("GET");// 设置请求方式 

		InputStream inStream = conn.getInputStream(); // 通过输入流获得图片流

		if (conn.getResponseCode() == 200) {    
			return readStream(inStream);         // 得到图片的二进制数据，以二进制封装得到数据，具有通用性
		}
		return null;
	}

	/**
	 * Opens a separate connection and returns its open input stream on 200, or null otherwise; the
	 * caller must close the stream.
	 */
	public InputStream getImageStream(String urlpath) throws Exception{
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(5 * 1000);// 超时设置 
		conn.setRequestMethod("GET");// 设置请求方式 

		if (conn.getResponseCode() == 200) {   
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams. For example, a 2500-byte body is read as 1024, 1024 and 452 bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);  
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	// Save File to SDCard
	public void saveFile(Bitmap bm, String path, String fileName) throws IOException {
		// The target is path + fileName with no separator inserted, so path must end with one.
		// mkdir creates only the last missing directory level. The bitmap is written as JPEG at
		// quality 80.
		Log.d(TAG_DownloadPictureActivity, "path="+path+", fileName="+fileName);
		File dirFile = new File(path);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/** Show the Progressing dialog */
	private void showProgressingDialog()
	{
		// A fresh dialog is built for every request; its cancel listener shuts down the shared
		// MyHttpUtility client and sets it to null.
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				MyHttpUtility.httpClient.getConnectionManager().shutdown();
				MyHttpUtility.httpClient = null;
				Toast.makeText(mContext, getString(R.string.info_sync)+getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(R.string.info_inprogress);
	}

	/** Dismiss the Progressing dialog */
	private void dismissProgressingDialog()
	{
		// Calling this when no dialog exists only leaves the field null.
		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
		}
		mMyProgressingDialog = null;
	}

}

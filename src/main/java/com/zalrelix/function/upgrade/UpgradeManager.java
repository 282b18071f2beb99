/*
 * Checks a server for a newer version of the app, then downloads and installs it. A version-check
 * thread fetches an XML descriptor and parses it into mHashMap. The handler then compares the
 * parsed version code with the installed one and may offer the upgrade. If the user accepts, a
 * download thread writes the APK to disk while posting progress, and on success the handler
 * launches the system installer. Worker threads talk to the UI only through message codes sent to
 * mHandler, and they share mHashMap, mSavePath, progress and cancelUpdate with it. Call start()
 * after construction to begin.
 */
package com.zalrelix.function.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpgradeManager {
	private static String TAG_UpdateManager = "UpgradeManager";
	
	/**
	 * When true, the "no upgrade needed" toast is suppressed, so an automatic check stays silent
	 * unless a newer version exists.
	 */
	private boolean isAuto;
	/**
	 * Set by the download dialog's Cancel button; the download loop tests it after each written
	 * chunk and exits.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Set when the version-check progress dialog is cancelled; from then on handleMessage ignores
	 * every message, including download progress and success.
	 */
	protected boolean isCancelled;
	protected MyProgressingDialog2 mMyProgressingDialog;
	
	private Context mContext;
	/**
	 * Filled by the version-check thread; the keys read here are vcode, vname, url and apkname.
	 */
	private HashMap<String, String> mHashMap;
	/**
	 * Written by the download thread, then read by installApk to find the same file.
	 */
	private String mSavePath;
	/**
	 * Percentage written by the download thread and shown by the handler on DOWNLOAD_ING.
	 */
	private int progress;
	
	private Dialog mDownloadDialog;
	private ProgressBar mUpdateProgressBar;
	private TextView tv_progress;
	
	private Handler mHandler;
	protected Thread mThreadGetVersionCode=null;
	protected Thread mThreadDownloadApk=null;
	
	/**
	 * Message codes sent by the worker threads to mHandler.
	 */
	private static final int GET_VERSION_CODE_SUCCESS = 10;
    private static final int GET_VERSION_CODE_FAIL = 11;
	private static final int DOWNLOAD_ING = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private LocalUserDataService mLocalUserDataService;
	
	/**
	 * The new version fields start equal to the installed ones and change only after the
	 * descriptor is parsed.
	 */
	private int mCurrentVersionCode, mNewVersionCode;
	private String mCurrentVersionName, mNewVersionName;
	
	public UpgradeManager(Context context, boolean bIsAuto) {
		mContext = context;
		mLocalUserDataService = new LocalUserDataService(mContext);
		mCurrentVersionCode = MyTimeUtility.getVersionCode(mContext);
		mCurrentVersionName = MyTimeUtility.getVersionName(mContext);
		mNewVersionCode = mCurrentVersionCode;
		mNewVersionName = mCurrentVersionName;
		isAuto = bIsAuto;
		isCancelled = false;
		
		mMyProgressingDialog = new MyProgressingDialog2(mContext);
		mMyProgressingDialog.setCancelable(true);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelled = true;
				if (mHandler != null) {
	        		mHandler.removeCallbacks(runnableGetVersionCode);
	        		mHandler.removeCallbacks(runnableDownloadApk);
	        	}
			}
		});
				
		// The default Handler constructor binds to the constructing thread's looper, so construct
		// on the UI thread; all dialog and toast work happens here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isCancelled) return;
				
				switch (msg.what) {
				case DOWNLOAD_ING:
					// These views exist only after showDownloadDialog, which creates them before
					// starting the download thread.
					mUpdateProgressBar.setProgress(progress);
					tv_progress.setText(progress + "%");
					break;
				case DOWNLOAD_SUCCESS:
					// Records in local user data that this install came from an upgrade, before
					// the installer is launched.
					mLocalUserDataService.updateStringKeyToSavedContext("installed_from_upgrade", "yes");
					installApk();
					break;
				case DOWNLOAD_FAIL:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.info_file_download_failure), Toast.LENGTH_LONG).show();
					break;
				case GET_VERSION_CODE_SUCCESS:
					mMyProgressingDialog.dismiss();
					if (mHashMap != null) {
	                    // For example, vcode "42" against an installed code of 41 opens the notice
	                    // dialog; 41 or lower shows the toast only on a manual check.
	                    mNewVersionCode = Integer.valueOf(mHashMap.get("vcode"));
	                    mNewVersionName = mHashMap.get("vname");
	                    if(mNewVersionCode > mCurrentVersionCode) {
	                        showNoticeDialog();
	                    } else {
	                    	if (!isAuto)
		                        Toast.makeText(mContext, mContext.getResources().getString(R.string.info_sw_upgrade_no_need), Toast.LENGTH_SHORT).show();
	                    }
					}
					break;
				case GET_VERSION_CODE_FAIL:
					mMyProgressingDialog.dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.info_sw_version_chk_error), Toast.LENGTH_LONG).show();
					break;
				default: break;
				}
			}
		};
	}
	
	public void start() {
		Log.d(TAG_UpdateManager, "--start");
		startThreadGetVersionCode();
	}
	
	protected void startThreadGetVersionCode() {
		mMyProgressingDialog.setMessage(R.string.info_get_version);
		mMyProgressingDialog.show();		
	        
		// A previous check thread is interrupted and replaced; interrupt only sets its flag and
		// does not force a blocking read to stop.
		if (mThreadGetVersionCode != null) {
			mThreadGetVersionCode.interrupt();
			mThreadGetVersionCode = null;
        }
		mThreadGetVersionCode = new Thread(runnableGetVersionCode);
		if (mThreadGetVersionCode != null)
			mThreadGetVersionCode.start();
	}
	
    private Runnable runnableGetVersionCode = new Runnable() { 
		@Override
		public void run() { 
            try {
            	// 从服务器获取app_version.xml
            	InputStream inStream = HttpUtil.getInputStream("apks/app_version.xml", null, 1);
            	// A null stream from HttpUtil is treated as a failed check.
            	if (inStream == null) {
            		mHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
            	} else {
	                ParseXmlService service = new ParseXmlService();
	                try {
	                	// 解析XML文件
	                	mHashMap = service.parseXml(inStream);						
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	mHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
	                } finally {
	                	mHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
                	}
                }
            } catch (IOException e) {
            	e.printStackTrace();
            	mHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
            } 
		}
    };
    
	private void startThreadDownloadApk() {
		if (mThreadDownloadApk != null) {
			mThreadDownloadApk.interrupt();
			mThreadDownloadApk = null;
        }
		
		mThreadDownloadApk = new Thread(runnableDownloadApk);
		mThreadDownloadApk.start();
	}
	
	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// The name must match the file written by runnableDownloadApk, apkname plus ".apk" under
		// mSavePath; if the file is absent, nothing happens.
		File apkfile = new File(mSavePath, mHashMap.get("apkname")+".apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent();  
	    // NEW_TASK is required when mContext is not an Activity.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    i.setAction(Intent.ACTION_VIEW);
	    // A file URI with the package-archive MIME type hands the downloaded file to the system
	    // installer.
	    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
	    mContext.startActivity(i);  
	}
	
    /**
     * 更新提示
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Builds text such as "...(current 1.2, new 1.3). ..." from string resources and the two
        // version names.
        String r_msg = mContext.getResources().getString(R.string.info_sw_version) + "(" 
        		+ mContext.getResources().getString(R.string.info_sw_version_current) + " " + mCurrentVersionName 
        		+ ", " + mContext.getResources().getString(R.string.info_sw_version_new) + " " + mNewVersionName + "). " 
        		+ mContext.getResources().getString(R.string.info_sw_version_upgrade);
        
        builder.setTitle(mContext.getResources().getString(R.string.info_sw_upgrade)).setMessage(r_msg)
        .setPositiveButton(mContext.getResources().getString(R.string.info_sw_upgrade_now), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					showDownloadDialog();				
				}
			})
		.setNegativeButton(mContext.getResources().getString(R.string.info_sw_upgrade_not_now), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
        // No reference to this dialog is kept, so "not now" simply dismisses it and the check
        // ends.
        Dialog mNoticeDialog = builder.create();
        mNoticeDialog.show();
    }
    
    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.info_sw_upgrade_ing));
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated on each call, replacing the progress bar and text view the
        // handler updates.
        View v = inflater.inflate(R.layout.update_progress, null);
        mUpdateProgressBar = (ProgressBar) v.findViewById(R.id.update_progressBar);
        tv_progress = (TextView) v.findViewById(R.id.tv_progress);
        builder.setView(v).setNegativeButton(mContext.getResources().getString(R.string.info_cancel), 
        	new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.dismiss();
        			cancelUpdate = true;
        		}
        	});
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        
        // The download starts only after the dialog is shown, so the progress views already exist
        // when the first DOWNLOAD_ING arrives.
        startThreadDownloadApk();
    }
    
    
    private Runnable runnableDownloadApk=new Runnable() {
		@Override
		public void run() {
			try {
				// 获得存储卡的路径
				mSavePath = MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_UPGRADE);
				// The address is the url value followed by apkname and ".apk"; for example, a url
				// ending in "apks/" with apkname "app" gives ".../apks/app.apk".
				URL url = new URL(mHashMap.get("url")+mHashMap.get("apkname")+".apk");
				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();

				File apkFile = new File(mSavePath, mHashMap.get("apkname")+".apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				// 缓存
				byte buf[] = new byte[4096];
				// 写入到文件中
				do {
					// Reads up to 4096 bytes. For example, after 1,024,000 of 2,048,000 bytes,
					// progress is 50. read returns -1 at end of stream, which posts success and
					// leaves the loop.
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD_ING);
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载.

				fos.flush();
				fos.close();
				is.close();
			} catch (Exception e) {
				// Any exception, whether from the URL, the connection or a file write, ends in the
				// download-failure toast.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
	            // Dialog.dismiss posts itself to the dialog's thread when called from another
	            // thread, so this runs after success, failure or cancel.
	            mDownloadDialog.dismiss();
			}
		}
    };
    
    /**
     * A themed progress dialog showing one message. The message can be set before the dialog is
     * shown, because the text view exists only after onCreate.
     */
    public class MyProgressingDialog2 extends Dialog implements android.view.View.OnClickListener {
    	private TextView tv_message;
    	private Context context;
    	private String mMessage = null;

    	public MyProgressingDialog2(Context context) {
    		super(context, R.style.MyProgressingDialogTheme);
    		this.context = context;
    	}
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.myprogressingdialog);
    		tv_message = (TextView) findViewById(R.id.tv_message);
    	}
    	
    	@Override
    	public void onClick(View v) {
    	}
    	
    	/**
    	 * Only stores the text; it is applied on the next show().
    	 */
    	public void setMessage(int resid) {
			 mMessage = context.getResources().getString(resid); 
		}
    	public void showMessage(int resid) {
    		// Before onCreate has run, tv_message is null and the call does nothing, not even
    		// storing the message.
    		if (tv_message != null) { 
    			mMessage = context.getResources().getString(resid);
    			tv_message.setText(resid); 
    		}
    	}
    	public void showMessage(String message) {
    		if (tv_message != null) { 
    			mMessage = message;
    			tv_message.setText(message);
    		}
    	}
    	
		@Override
		public void show() {
			super.show();
			// Falls back to the generic in-progress text when no message was set.
			if (mMessage==null) showMessage(R.string.info_inprogress);
			else showMessage(mMessage);
			return;
		}    	
    }
    
}

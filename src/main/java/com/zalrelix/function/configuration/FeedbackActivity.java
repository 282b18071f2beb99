/*
 * Lets the user send typed feedback to the server, email a debug package, or mail log and crash
 * files. submitFeedback checks the text and network state, builds the form fields and runs
 * AsyncHttpPostSubmitFeedback. That task shows a cancellable spinner while posting, and in
 * onPostExecute it turns the server's JSON reply into a toast, closing the screen on success.
 * Messages for non-zero reply codes are loaded in onCreate into a static array that the task
 * reads.
 */
package com.zalrelix.function.configuration;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyAsyncHttpPost;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.util.MyWeCareUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends WeCareBaseActivity {
	private EditText et_feedback;
	private TextView tv_21;
	private TextView tv_22;
	/**
	 * Static, so it is shared by every instance; it is filled in onCreate, and onPostExecute looks
	 * up messages in it by reply code.
	 */
	private static String[] mJsonResultStrings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_frame);   
    	mJsonResultStrings=getResources().getStringArray(R.array.json_result_strings); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.more_feedback, true, false);
		}
	
	public void onBackPressed() {
		finish();
	}

	@Override
	public void setContents() {
		super.setContents(); 				    	 
		et_feedback = 	(EditText) findViewById(R.id.et_feedback);
		tv_21 = 	(TextView) findViewById(R.id.tv_21);
		tv_22 = 	(TextView) findViewById(R.id.tv_22);

		tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));	
		tv_22.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));	
		
		et_feedback.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
		tv_22.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

	@Override
	public void setListeners() {
		super.setListeners();	     
		tv_21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});

		tv_22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWeCareUtility.zipAndSendWeCareDebugPkg(mContext);
			}
		});

		}


	/**
	 * Holds the latest task so the progress dialog's cancel handler can stop it; it is replaced on
	 * each submission.
	 */
	AsyncHttpPostSubmitFeedback mAsyncHttpPostSubmitFeedback;
	public void submitFeedback() {
		String str_feedback = et_feedback.getText().toString();
		// Empty text does nothing, with no message shown; only offline mode or having no network
		// gives the error toast.
		if (!str_feedback.isEmpty()){
			if (!mLocalUserDataService.isoffline && MyHttpUtility.hasNetwork(mContext)) {
				// The text is wrapped as a JSON object and sent as a single form field: typing hi
				// gives feedback = {"content":"hi"}.
				JSONObject r_jsonObject = new JSONObject();
				try {
					r_jsonObject.put("content", str_feedback);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String r_string = r_jsonObject.toString();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "createfeedback");	
				map.put("userid", String.valueOf(mLocalUserDataService.mCurrentUser.getUserid()));	
				map.put("accesstoken", mLocalUserDataService.accesstoken);
				map.put("feedback", r_string);

				mAsyncHttpPostSubmitFeedback = new AsyncHttpPostSubmitFeedback(mContext);
				mAsyncHttpPostSubmitFeedback.setData(map);
				mAsyncHttpPostSubmitFeedback.execute(WeCareConstants.URL_FEEDBACK);  	
			} else 
				Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
			}	
		}

	/**
	 * Posts the form to the feedback URL. The spinner appears as soon as the task is constructed,
	 * before execute is called.
	 */
	class AsyncHttpPostSubmitFeedback extends MyAsyncHttpPost {
		private ProgressDialog mProgressDialog;

		public AsyncHttpPostSubmitFeedback(Context context) {
			mProgressDialog = new ProgressDialog(context) ;
			mProgressDialog.setTitle(R.string.str_dlg_inprogress);
			mProgressDialog.setMessage(FeedbackActivity.this.getResources().getString(R.string.info_pls_wait));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
			// Cancelling the dialog cancels this task, and also the one held in the activity field
			// if that one has not finished; normally they are the same object.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					AsyncHttpPostSubmitFeedback.this.cancel(true);
					if (mAsyncHttpPostSubmitFeedback != null)
						if (mAsyncHttpPostSubmitFeedback.getStatus() != AsyncTask.Status.FINISHED)
							mAsyncHttpPostSubmitFeedback.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		public void setData(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPostExecute(String result) {      
			super.onPostExecute(result);
			try {
				// Results starting with error: are shown to the user as they are and skip JSON
				// parsing.
				if (result.startsWith("error:")) {
					Toast.makeText(FeedbackActivity.this.mContext, result, Toast.LENGTH_LONG).show();
				} else {
					Log.i(MyHttpUtility.TAG_HTTPPOST, result);
					JSONObject jsonHttpResponse = new JSONObject(result);  
					// code and msg are required: if either is missing, getInt or getString throws,
					// the outer catch swallows the exception, and the dialog is dismissed with no
					// toast shown.
					int r_code = jsonHttpResponse.getInt("code");
					String r_msg = jsonHttpResponse.getString("msg");
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: code -> " + r_code);
					Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: msg -> " + r_msg);

					if (!jsonHttpResponse.isNull("data")) {
						// The optional data block is parsed in its own try, so a malformed one
						// only loses the logged feedbackid and subtime, and the reply code still
						// decides the outcome.
						try {
						String r_data  = jsonHttpResponse.getString("data");
						JSONObject jsonData = new JSONObject(r_data); 	
						int r_feedbackid = jsonData.getInt("feedbackid");	
						long r_subtime = jsonData.getLong("subtime");
						Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: feedbackid -> " + r_feedbackid);
						Log.i(MyHttpUtility.TAG_HTTPPOST, "http-post: subtime -> " + r_subtime);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Code 0 thanks the user and closes the screen. Any other code is used as an
					// index into mJsonResultStrings, so code 2 shows the third string of that
					// array.
					switch (r_code){
					case 0:
						Toast.makeText(FeedbackActivity.this.mContext, R.string.info_thanks_for_ur_feedback, Toast.LENGTH_LONG).show();
						FeedbackActivity.this.finish();
						break;
					default:						
						Toast.makeText(FeedbackActivity.this.mContext, mJsonResultStrings[r_code], Toast.LENGTH_LONG).show();	
						break;					
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// dismissed on every path, including the error one
			mProgressDialog.dismiss();		
		}
	}

	/**
	 * Collects every file in the logs and crash directories into one list of full paths; when that
	 * list is empty it only shows a toast.
	 */
	public void reportLogs() {		
		ArrayList<String> r_list = new ArrayList<String>();

		ArrayList<String> r_list1 = MyFileUtility.getFileList(WeCareConstants.MY_SDCARD_FILEPATH_LOGS);
		for(int i=0; i<r_list1.size(); i++) {
			r_list.add(MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_LOGS, r_list1.get(i)));
		}

		ArrayList<String> r_list2 = MyFileUtility.getFileList(WeCareConstants.MY_SDCARD_FILEPATH_CRASH);
		for(int i=0; i<r_list2.size(); i++) {
			r_list.add(MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_CRASH, r_list2.get(i)));
		}

		if (r_list.size() > 0) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WeCareLogs, " + MyTimeUtility.getCurrentTime("yyyy-MM-dd"));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "please check the attachments");

			ArrayList<Uri> Uris = new ArrayList<Uri>();
			for(int i=0; i<r_list.size(); i++) {
				File r_file = new File(r_list.get(i));
				// Each file is made readable by all users so the receiving app can open it through
				// the file Uri attached below.
				r_file.setReadable(true, false);
				Uris.add(Uri.fromFile(r_file));
			}

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, Uris);
			emailIntent.setType("application/octet-stream");

			// A chooser lets the user pick the sending app; if no app can handle the multi-file
			// send, a short toast is shown instead.
			try {
				startActivity(Intent.createChooser( emailIntent , "Send Email Using: "));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this,"There is no email client installed.", 0).show();
			}
		} else
			Toast.makeText(this, "No log files to report", Toast.LENGTH_LONG).show();	
	}
}

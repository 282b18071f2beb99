/*
 * Collects and submits either a new question or an answer to an existing question, chosen by the
 * "ActivityType" extra. onCreate builds the form and hides the title and category fields when
 * answering. It loads the category list from RemoteServer into the shared Categories vector and
 * preselects the category named by the "CategoryId" extra. Submit packs the form into a nested map
 * and sends it synchronously over XML-RPC as a "post" action; on success it returns RESULT_OK and
 * closes, while Cancel returns RESULT_CANCELED. MyQACategoryArrayAdapter reads Categories
 * directly, so that vector must be filled before the adapter is built.
 */
package com.zalrelix.function.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;

import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class MyQANewQuestionActivity extends WeCareBaseActivity implements View.OnClickListener {
	private EditText editNewQuestionTitle;
	private EditText editNewQuestionContent;
	private Spinner spinnerNewQuestionCategory;
	private Button btnCancel;
	private Button btnSubmmit;
	/**
	 * Default shared preferences; editor_type and stream_max are read from them when the form is
	 * submitted.
	 */
	private static SharedPreferences prefs;
	/**
	 * Values of the "ActivityType" extra. They choose which fields onCreate shows and which submit
	 * branch onClick takes.
	 */
	public static final int ACTIVITY_TYPE_NEW_QUESTION = 1;
	public static final int ACTIVITY_TYPE_NEW_ANSWER = 2;
	
	int ActivityType = ACTIVITY_TYPE_NEW_QUESTION;
	/**
	 * Id of the question being answered, from the "CurrentQuestionId" extra; only the answer
	 * branch uses it.
	 */
	private String CurrentQuestionId = "";
	/**
	 * Backs the spinner adapter. After a networked onCreate it is never null, because a failed
	 * fetch is replaced by an empty vector.
	 */
	Vector<MyQACategory> Categories;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// forced portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
    	// do not add content view if there is no network
		if (MyHttpUtility.hasNetwork(this) == false) {
			Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
		} else {
	        setContentView(R.layout.myqa_activity_new_question);
	        
	        editNewQuestionTitle = (EditText) findViewById(R.id.txtNewQuestionTitle);
	    	editNewQuestionContent = (EditText) findViewById(R.id.txtNewQuestionContent);
	    	editNewQuestionContent.setGravity(Gravity.TOP);  // in case the layout_gravity in XML is ignored
	        
	    	spinnerNewQuestionCategory = (Spinner) findViewById(R.id.spinnerNewQuestionCategory);
	    	btnSubmmit =  (Button) findViewById(R.id.btnNewQuestionSubmit);
	    	btnCancel = (Button) findViewById(R.id.btnNewQuestionCancel);
	    	
	    	btnSubmmit.setOnClickListener(this);
	    	btnCancel.setOnClickListener(this);
	    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	Bundle bundle = getIntent().getExtras();
			ActivityType = bundle.getInt("ActivityType");
			// Bundle.getInt returns 0 when the extra is missing, so the preselect loop below then
			// looks for category id 0.
			int categoryId = bundle.getInt("CategoryId");
	    	// Any other ActivityType value leaves every field visible, but onClick then matches
	    	// neither submit branch, so only Cancel responds.
	    	switch (ActivityType) {
	    	case ACTIVITY_TYPE_NEW_QUESTION:
	    		break;
	    	
	    	case ACTIVITY_TYPE_NEW_ANSWER:
	    		editNewQuestionTitle.setVisibility(View.GONE);
	    		spinnerNewQuestionCategory.setVisibility(View.GONE);
	    		break;
	    	}
			CurrentQuestionId = bundle.getString("CurrentQuestionId");
	        Categories = RemoteServer.GetCategories();
	        if (Categories == null) {
	        	Categories = new Vector<MyQACategory>();
	        }
	        MyQACategoryArrayAdapter adapter = new MyQACategoryArrayAdapter(this);
	    	spinnerNewQuestionCategory.setAdapter(adapter);
	    	spinnerNewQuestionCategory.setPrompt(getString(R.string.myqa_category));
	    	// Selects the first category whose id, parsed as an integer, equals categoryId. For
	    	// example, ids "1","3","7" with categoryId 3 select position 1. Each id must parse as
	    	// an integer, or parseInt throws NumberFormatException.
	    	if (categoryId >= 0) {
	    		for (int i = 0; i < Categories.size(); i++) {
	    			if (Integer.parseInt(Categories.get(i).CategoryId) == categoryId) {
	    				spinnerNewQuestionCategory.setSelection(i);
	    				break;
	    			}
	    		}
	    	}
		}
    }
	
	public void onStart()
	{
		super.onStart();

		// refresh the activity title
		setTitle(R.string.info_wecare_forum, true, false);
	}
	
	@Override
		public void onClick(View arg0) {
			// Created on every tap, for either button, to supply the user name and access token.
			LocalUserDataService localUserDataService = new LocalUserDataService(this);
			
	        String accesstoken = localUserDataService.accesstoken;
	        if (arg0.getId() == R.id.btnNewQuestionCancel) {
	        	Intent intent = new Intent();
	            setResult(RESULT_CANCELED, intent);
	            finish();        	
	        } else if (arg0.getId() == R.id.btnNewQuestionSubmit && ActivityType == ACTIVITY_TYPE_NEW_QUESTION) {
        		// use the getQuestions API
				HashMap<String, Object> data = new HashMap<String, Object>();
		        // Question payload: title, body, the selected category's id and the editor format,
		        // placed under action_data beside sort and paging options for the server's reply.
		        HashMap<String, Object> action_data = new HashMap<String, Object>();
		        action_data.put("type", "Q");
		        action_data.put("title", editNewQuestionTitle.getText().toString());
		        action_data.put("content", editNewQuestionContent.getText().toString());
		        action_data.put("category", ((MyQACategory)spinnerNewQuestionCategory.getSelectedItem()).CategoryId);
		        // editor_type falls back to an empty string when the preference was never set.
		        action_data.put("format", prefs.getString("editor_type", ""));
		        data.put("action_data", action_data);
		        data.put("action", "post");
		        data.put("sort", "updated");
		        data.put("meta_data", "true");
		        data.put("more", "true");
		        data.put("full","true");
		        // stream_max is stored as a string and parsed here. The default "20" gives start 0
		        // and size 20; a non-numeric stored value throws NumberFormatException.
		        int max = Integer.parseInt(prefs.getString("stream_max", "20"));
		        data.put("start", 0);
		        data.put("size", max);
		    	
				Object[] params = { localUserDataService.mCurrentUser.getUsername(), accesstoken, data };
				String uris = RemoteServer.RPC_URI;
		    	URI uri;
		    	try {
		    		uri = URI.create(uris);
		    	}
		    	catch (Exception e) {
		    		// A malformed RPC_URI shows an error dialog and keeps the form open, so the
		    		// typed text is kept.
		    		new AlertDialog.Builder(this)
		    		.setTitle(getString(R.string.myqa_prompt_error_title))
		    		.setMessage(getString(R.string.myqa_prompt_error_content))
		    		.show();
		    		return;
		    	}
				XMLRPCClient client = new XMLRPCClient(uri, 
								   localUserDataService.mCurrentUser.getUsername(), accesstoken);
		
				// Runs on the UI thread and blocks until the server replies. On failure a network
				// toast is shown and the form stays open.
				try { 
					client.call("q2a.getQuestions", params);
				} catch (XMLRPCException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
					return;
				}
	        	
	        	// The result carries no extras; RESULT_OK alone tells the caller that a post was
	        	// made.
	        	Intent intent = new Intent();
	            setResult(RESULT_OK, intent);
	            finish();
	            return;
	        } else if (arg0.getId() == R.id.btnNewQuestionSubmit && ActivityType == ACTIVITY_TYPE_NEW_ANSWER) {
	    		// use the getQuestions API
	    		HashMap<String, Object> data = new HashMap<String, Object>();
		        // Answer payload: the body plus the question id as question_id, parentid and the
		        // outer postid, with results sorted by creation rather than by update.
		        HashMap<String, Object> action_data = new HashMap<String, Object>();
		        action_data.put("content", editNewQuestionContent.getText().toString());
		        action_data.put("type", "A");
		        action_data.put("question_id", CurrentQuestionId);
		        action_data.put("parentid", CurrentQuestionId);
		        action_data.put("format", prefs.getString("editor_type", ""));
		        data.put("action_data", action_data);
		        data.put("postid", CurrentQuestionId);
		        data.put("action", "post");
		        data.put("sort", "created");
		        int max = Integer.parseInt(prefs.getString("stream_max", "20"));
		        data.put("start", 0);
		        data.put("size", max);
				
		        Object[] params = { localUserDataService.mCurrentUser.getUsername(), accesstoken, data };
				String uris = RemoteServer.RPC_URI;
		    	URI uri;
		    	try {
		    		uri = URI.create(uris);
		    	}
		    	catch (Exception e) {
		    		new AlertDialog.Builder(this)
		    		.setTitle(getString(R.string.myqa_prompt_error_title))
		    		.setMessage(getString(R.string.myqa_prompt_error_content))
		    		.show();
		    		return;
		    	}
				XMLRPCClient client = new XMLRPCClient(uri, 
								   localUserDataService.mCurrentUser.getUsername(), accesstoken);
		
				try { 
					client.call("q2a.getQuestions", params);
				} catch (XMLRPCException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
					return;
				}
	        	
	        	// Returns the same extra-free RESULT_OK as the question branch.
	        	Intent intent = new Intent();
	            setResult(RESULT_OK, intent);
	            finish();
	        }
		}
	
	/**
	 * Spinner adapter whose count, items and labels all come from the outer Categories vector,
	 * showing each entry's Category name; item ids are simply the positions.
	 */
	public class MyQACategoryArrayAdapter extends  ArrayAdapter<MyQACategory>
	{
		Context Context;
		public MyQACategoryArrayAdapter(Context context) {
			super(context, 0, Categories);
			Context = context;
		}

		/**
		 * The closed spinner gets a new plain TextView on every call; convertView is not used
		 * here.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(Context);
			MyQACategory category = Categories.get(position);
			view.setText(category.Category);
  	        return view;       
        }
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows reuse convertView when one is given and otherwise inflate the
			// platform's spinner drop-down row, whose text1 shows the name at 16sp.
			if (convertView == null) {
	        	convertView = LayoutInflater.from(Context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	        }
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setTextSize(16.0f);  
			MyQACategory category = Categories.get(position);
			tv.setText(category.Category);
	        return convertView;
		}
		
		@Override
		public int getCount() {
			return Categories.size();
		}

		@Override
		public MyQACategory getItem(int position) {
			return Categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}     
    }
}

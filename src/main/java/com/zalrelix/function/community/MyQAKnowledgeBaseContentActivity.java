/*
 * Shows one knowledge-base article and lets the user toggle an up-vote on it. onCreate reads the
 * post id from the "postid" extra and starts GetDataTask. The task's background step calls
 * LoadArticle to fetch and parse the article, and onPostExecute fills the views through
 * InitializeUI and keeps the article in CurrentArticle. Vote taps change only the on-screen count
 * and icon, tracking their state in Revote and Upvote. The vote reaches the server only when the
 * user presses Back, which sends it over XML-RPC and returns ReVote, PostId and Upvote to the
 * caller.
 */
package com.zalrelix.function.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class MyQAKnowledgeBaseContentActivity extends WeCareBaseActivity  implements View.OnClickListener
{
	/**
	 * Id of the article being shown, read from the launching intent and sent in both the load
	 * request and the vote call.
	 */
	private String PostId;
	
    private TextView txtTitle;
    private TextView txtMeta;
    private WebView webview;
    private TextView txtNumOfVote;
    private ImageView imgVote;
    /**
     * Set in onPostExecute once the article has loaded; onClick reads its UserVote to decide which
     * way a tap moves the vote.
     */
    private MyQAArticle CurrentArticle = null;
    /**
     * Flips on every vote tap, so it is true only after an odd number of taps, that is, when the
     * shown vote differs from the one stored on the server.
     */
    private boolean Revote = false;
    /**
     * 1 adds the user's up-vote and 0 takes it away; recomputed on each tap and sent in
     * onBackPressed.
     */
    private int Upvote = 0;
    LocalUserDataService localUserDataService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// Without a network the layout is never set and no load starts, so the screen shows only
    	// the toast.
    	if (MyHttpUtility.hasNetwork(this) == false) {
			Toast.makeText(mContext, R.string.error_no_network, Toast.LENGTH_LONG).show();
		} else {
    	
	    	localUserDataService = new LocalUserDataService(this);
	
	        setContentView(R.layout.myqa_knowledgebase_content);
	              
	        txtTitle = (TextView) findViewById(R.id.txtTitle);
	        txtMeta = (TextView) findViewById(R.id.txtMeta);
	        webview = (WebView) findViewById(R.id.webView);
	        txtNumOfVote = (TextView) findViewById(R.id.txtNumOfVote);
	        imgVote = (ImageView) findViewById(R.id.imgVote);
	                
	        PostId = getIntent().getStringExtra("postid");
	        // Loading runs off the UI thread; the views are filled later, in onPostExecute.
	        new GetDataTask().execute(TaskType.LoadAritcle);
	    }
    }
    
	public void onStart()
	{
		super.onStart();

		setTitle(R.string.info_wecare_knowledgebase, true, true);
	}
    
    /**
     * Fills the screen from a loaded article: the meta line reads "[Category] CreateDate Author",
     * and the body, converted to HTML, goes into the WebView with no base URL.
     */
    private void InitializeUI(MyQAArticle article){
    	txtTitle.setText(Html.fromHtml(article.Title));
    	txtTitle.setTextSize(18);

    	int MetaTextSize = 16;
    	int MetaColor = 0xFF999999;
        
    	txtMeta.setText("[" + article.Category + "] " + article.CreateDate + " " + article.Author);
    	txtMeta.setTextSize(MetaTextSize);
    	txtMeta.setTextColor(MetaColor);
        
    	txtNumOfVote.setText(article.NumOfVote);
    	txtNumOfVote.setTextSize(MetaTextSize);
    	txtNumOfVote.setTextColor(MetaColor);
        
        webview.loadDataWithBaseURL(null, MyQAArticle.TranslateStringToHtml(article.Content), "text/html", "utf-8", null);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        webview.setBackgroundColor(0);

        WebSettings webSetting = webview.getSettings();
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        
        // Authors can't vote on their own article: the icon shows its un-voted form but takes no
        // taps. For anyone else, UserVote "1" means this user has already voted and selects the
        // voted icon.
        if (Integer.valueOf(article.AuthorId) == localUserDataService.mCurrentUser.getUserid()) {
        	imgVote.setClickable(false);
        	imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));
        } else {
	        imgVote.setClickable(true);
	        imgVote.setOnClickListener(this);
        
	        if (article.UserVote.equals("1") == true) {
	        	imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_voted_up));
	        }
	        else {
	        	imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));
	        }
        }
    }
    
    /**
     * Runs on the background thread. The request names the post and the current user's id so the
     * reply can tell whether this user has voted; the caller uses the first parsed article.
     */
    private LinkedList<MyQAArticle> LoadArticle() {
    	String strRequest =
            "<?xml version='1.0' ?><methodCall><methodName>GetArticle</methodName>" +
            "<postid>" + PostId + "</postid>" +
            "<voteuserid>" + localUserDataService.mCurrentUser.getUserid() + "</voteuserid>" +
            "</methodCall>";

    	InputStream is = RemoteServer.CallServer(strRequest);
    	LinkedList<MyQAArticle> articles = MyQAArticle.MyQAParseXML(is);
    	return articles;
    }
    
    /**
     * Derives the vote direction from the server's UserVote and the tap parity. With UserVote "0"
     * and a count of 5: the first tap sets Revote true, neither condition holds, so Upvote is 1
     * and the label shows 6 with the voted icon. The second tap sets Revote false, the second
     * condition holds, so Upvote is 0 and the label returns to 5. With UserVote "1" the directions
     * are swapped.
     */
    @Override
	public void onClick(View arg0) {
		Revote = !Revote;
		
		if ((CurrentArticle.UserVote.equals("1") && Revote) || 
				(CurrentArticle.UserVote.equals("0") && !Revote)) {
			Upvote = 0;
		} else {
			Upvote = 1;
		}
		// The count is parsed from the label, so the label must hold a plain integer.
		int oldVoteNum = Integer.valueOf(txtNumOfVote.getText().toString());
		
		if (Upvote == 1) {
			txtNumOfVote.setText(String.valueOf(oldVoteNum+1));
			imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_voted_up));
		} else {
			txtNumOfVote.setText(String.valueOf(oldVoteNum-1));
			imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));
		}
	}
    
    public void onBackPressed() 
	{
    	// An even number of taps leaves the vote as the server already has it, so nothing is sent.
    	if (Revote == false) {
    		super.onBackPressed();
    	} else {	    	    	
	    	// send the changed vote to the server
			HashMap<String, Object> data = new HashMap<String, Object>();
			
		    // Vote payload: Upvote as the vote value, type "Q", and the post id used as both
		    // postid and action_id.
		    HashMap<String, Object> voteInfo = new HashMap<String, Object>();
		    voteInfo.put("vote", Upvote);
		    voteInfo.put("type", "Q");
		    data.put("action_data", voteInfo);
		    
		    data.put("postid", PostId);
		    data.put("action", "vote");
		    data.put("action_id", PostId);
	    	
			LocalUserDataService localUserDataService = new LocalUserDataService(this);
			
	        String accesstoken = localUserDataService.accesstoken;
			Object[] params = { localUserDataService.mCurrentUser.getUsername(), accesstoken, data };
			String uris = RemoteServer.RPC_URI;
	    	URI uri;
	    	try {
	    		uri = URI.create(uris);
	    	}
	    	catch (Exception e) {
	    		// A malformed RPC_URI shows an error dialog and leaves the screen without sending
	    		// the vote or setting a result.
	    		new AlertDialog.Builder(this)
	    		.setTitle(getString(R.string.myqa_prompt_error_title))
	    		.setMessage(getString(R.string.myqa_prompt_error_content))
	    		.show();
	    		super.onBackPressed();
	    		return;
	    	}
			XMLRPCClient client = new XMLRPCClient(uri, 
							   localUserDataService.mCurrentUser.getUsername(), accesstoken);
	
			// The call blocks until the server answers. On an XML-RPC error a network toast is
			// shown and the screen closes with no result set.
			try { 
				client.call("q2a.getQuestion", params);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
				super.onBackPressed();	
	    		return;
			}
	    	// report the vote back to the calling activity
	    	Intent intent = new Intent();
	        intent.putExtra("ReVote", Revote);
	        intent.putExtra("PostId", PostId);
	        intent.putExtra("Upvote", Upvote);
	        // RESULT_OK together with the vote extras tells the caller that the vote changed and
	        // in which direction.
	        setResult(RESULT_OK, intent);
	        finish();
	        super.onBackPressed();
    	}
	}
    
    /**
     * GetDataTask handles only LoadAritcle; any other value makes doInBackground return null.
     */
    enum TaskType
	{
		LoadAritcle, LoadAnswers, LoadNewAnswers, LoadOldAnswers
	}
    
    private class GetDataTask extends AsyncTask<TaskType, Void, LinkedList<MyQAArticle>>{
		TaskType taskType;
		
		@Override
		protected LinkedList<MyQAArticle> doInBackground(TaskType... arg0){
			// Kept in a field so onPostExecute knows which request it is finishing.
			taskType = arg0[0];	
			
			// do not get data if no network
			if (MyHttpUtility.hasNetwork(MyQAKnowledgeBaseContentActivity.this) == false) {
				// Returns an empty list rather than null, so onPostExecute simply stops.
				LinkedList<MyQAArticle> articles = new LinkedList<MyQAArticle>();
				return articles;
			}
			
			if (taskType == TaskType.LoadAritcle) {
				LinkedList<MyQAArticle> articles = LoadArticle();
				return articles;
			}
			return null;
		}
		
		protected void onPostExecute(LinkedList<MyQAArticle> args){
			// An empty result, whether from no network or an empty reply, leaves the screen
			// untouched.
			if (args.size() == 0) {
				return;
			}
			
			if (taskType == TaskType.LoadAritcle){
				InitializeUI(args.get(0));
				CurrentArticle = args.get(0);
			} else {
				super.onPostExecute(args);
			}
		}

	}

}

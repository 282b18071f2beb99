/*
 * Shows one Q&A post and its answers, fetched by sending hand-built XML requests through
 * RemoteServer and parsing the replies into MyQAArticle lists. onCreate starts background
 * GetDataTask runs: one loads the post header and body, another loads the first page of answers,
 * and pull gestures load further pages. UpdateCurrentShownAritcleID keeps the lowest and highest
 * answer ids seen, and these act as paging cursors for later requests. Tapping the vote icon only
 * toggles a pending vote on screen. onBackPressed sends that vote over XML-RPC and hands it back
 * to the calling activity.
 */
package com.zalrelix.function.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class MyQAContentActivity extends WeCareBaseActivity implements View.OnClickListener{
	
	//field for current list shown article  
	private String PostId;
	
	/**
	 * Page size sent as <count> in every GetAnswers request.
	 */
	final private int REFRESH_COUNT = 6;
	/**
	 * Stays null until a LoadAritcle task returns a non-empty list. onClick reads its UserVote to
	 * decide the vote direction.
	 */
	private MyQAArticle CurrentArticle = null;
	
	private WebView webview;
	private TextView txtTitle;   
	private TextView txtMeta;
	private TextView txtNumOfVote;
	private ImageView imgVote;

	private PullToRefreshScrollView listAnswers;
	
	
	/**
	 * Paging cursors, where 0 means no answer has been loaded yet. LoadOldAnswers sends
	 * ShownOldestAnswerId as <start>, and LoadNewAnswers sends ShownNewestAnswerId.
	 */
	private int ShownOldestAnswerId = 0;
	private int ShownNewestAnswerId = 0;
	
	LocalUserDataService localUserDataService;
	
	/**
	 * Passed to startActivityForResult by MenuItemOnClickListener and matched again in
	 * onActivityResult.
	 */
	private final int REQUEST_CODE_ANSWER = 1;
	
	//boolean for whether vote is changed and upvote
    private boolean Revote = false;
    /**
     * Set by onClick to 1 (voting up) or 0 (not voting up), and sent as "vote" in onBackPressed.
     */
    private int Upvote = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// With no network only a toast is shown: no layout is set, no views are looked up and no
		// task starts, so the view fields stay null.
		if(!MyHttpUtility.hasNetwork(this))
		{
			Toast.makeText(mContext, R.string.error_no_network, Toast.LENGTH_LONG).show();		
		}
		else
		{
			localUserDataService = new LocalUserDataService(this);
			
			setContentView(R.layout.myqa_content);
			
			txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtMeta = (TextView)findViewById(R.id.txtMeta);
			webview = (WebView)findViewById(R.id.webView);
			txtNumOfVote = (TextView)findViewById(R.id.txtNumOfVote);
			imgVote = (ImageView)findViewById(R.id.imgVote);
			
	
			//get question id from intent
			Intent i = getIntent();
			PostId = i.getStringExtra("postid");
			
			// The article task and the answers task below are separate AsyncTasks. onPostExecute
			// uses each task's taskType to tell their results apart.
			new GetDataTask().execute(TaskType.LoadAritcle);
			
			
			listAnswers = (PullToRefreshScrollView) findViewById(R.id.listAnswers2);
			listAnswers.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// getLoadingLayoutProxy(includeStart, includeEnd) selects the layout to label. The
			// first three labels go to the start-side layout and the next three to the end-side
			// layout.
			listAnswers.getLoadingLayoutProxy(true,false).setPullLabel(getString(R.string.myqa_pull_down_label));
			listAnswers.getLoadingLayoutProxy(true,false).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
			listAnswers.getLoadingLayoutProxy(true,false).setReleaseLabel(getString(R.string.myqa_releae_down_label));
			
			listAnswers.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.myqa_pull_up_label));
			listAnswers.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
			listAnswers.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.myqa_release_up_label));
			listAnswers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					// Asks for answers newer than ShownNewestAnswerId.
					new GetDataTask().execute(TaskType.LoadNewAnswers);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					// Asks for answers older than ShownOldestAnswerId.
					new GetDataTask().execute(TaskType.LoadOldAnswers);
				}
				
			});
			
			new GetDataTask().execute(TaskType.LoadAnswers);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setTitle(R.string.info_wecare_forum, true, true);
	}
	
	
	/**
	 * Fills the post header from the loaded article. The title goes through Html.fromHtml so
	 * markup in it renders. The body is converted by TranslateStringToHtml and loaded into the
	 * WebView with a null base URL.
	 */
	private void InitializeUI(MyQAArticle article)
	{
		txtTitle.setText(Html.fromHtml(article.Title));
		txtTitle.setTextSize(18);
		txtMeta.setText("[" + article.Category + "] " + article.CreateDate + " " + article.Author);
		txtMeta.setTextSize(16);
		txtMeta.setTextColor(0xFF999999);
		txtNumOfVote.setText(article.NumOfVote);
		txtNumOfVote.setTextSize(16);
		txtNumOfVote.setTextColor(0xFF999999);

		
		webview.loadDataWithBaseURL(null, MyQAArticle.TranslateStringToHtml(article.Content), "text/html", "utf-8", null);
		webview.setHorizontalScrollBarEnabled(false); 
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setBackgroundColor(0);
		
		WebSettings webSetting = webview.getSettings();
		webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		
		// A user cannot vote on their own post, so for the author the icon is inert and shows the
		// unvoted image. For anyone else it gets this activity as click listener and shows the
		// voted image when UserVote is "1". A non-numeric AuthorId makes Integer.valueOf throw.
		if(Integer.valueOf(article.AuthorId) == localUserDataService.mCurrentUser.getUserid())
		{
			imgVote.setClickable(false);
			imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));
		}
		else
		{
			imgVote.setClickable(true);
			
			imgVote.setOnClickListener(this);
			
			if(article.UserVote.equals("1"))
	        	imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_voted_up));
	        else
	        	imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));

		}
	}
	
	/**
	 * Asks the server for one post by PostId, sending the current user id as voteuserid. Only the
	 * first element of the parsed list is used, in onPostExecute.
	 */
	private LinkedList<MyQAArticle> LoadArticle()
	{
		//load the content from the server

		String strRequest =  "<?xml version='1.0' ?>" +
				"<methodCall>" +
					"<methodName>GetArticle</methodName>" +
					"<postid>" + PostId +"</postid>" +
					"<voteuserid>" + localUserDataService.mCurrentUser.getUserid() +"</voteuserid>" +
				"</methodCall>";
		
		// Called only from GetDataTask.doInBackground, so this blocking request stays off the UI
		// thread.
		InputStream inputStream = RemoteServer.CallServer(strRequest);
		LinkedList<MyQAArticle> articles = MyQAArticle.MyQAParseXML(inputStream);
		return articles;
	}
	
	
	/**
	 * Requests up to REFRESH_COUNT answers in direction "new" from the newest shown id, then
	 * widens the cursors. onActivityResult also calls it directly.
	 */
	private LinkedList<MyQAArticle> LoadNewAnswers()
	{
		String requestBody =  "<?xml version='1.0' ?>" +
				"<methodCall>" +
					"<methodName>GetAnswers</methodName>" +
					"<parentid>" + PostId + "</parentid>" +
					"<start>" + ShownNewestAnswerId + "</start>" +
					"<direction>new</direction>" +
					"<count>" + REFRESH_COUNT +"</count>" +
				"</methodCall>";		
		InputStream inputStream = RemoteServer.CallServer(requestBody);
		LinkedList<MyQAArticle> ArticleList = MyQAArticle.MyQAParseXML(inputStream);
		UpdateCurrentShownAritcleID(ArticleList);
		return ArticleList;				
	}
	
	/**
	 * Same request as LoadNewAnswers but with direction "old", starting from the oldest shown id.
	 */
	private LinkedList<MyQAArticle> LoadOldAnswers()
	{
		String requestBody =  "<?xml version='1.0' ?>" +
				"<methodCall>" +
					"<methodName>GetAnswers</methodName>" +
					"<parentid>" + PostId + "</parentid>" +
					"<start>" + ShownOldestAnswerId + "</start>" +
					"<direction>old</direction>" +
					"<count>" + REFRESH_COUNT +"</count>" +
				"</methodCall>";
		InputStream inputStream = RemoteServer.CallServer(requestBody);
		LinkedList<MyQAArticle> ArticleList = MyQAArticle.MyQAParseXML(inputStream);
		UpdateCurrentShownAritcleID(ArticleList);
		return ArticleList;
		
	}
	/**
	 * First page: start 0 with direction "old", before any cursor exists. The cursor update
	 * afterwards gives later pull requests their starting points.
	 */
	private LinkedList<MyQAArticle> LoadAnswers()
	{
		String requestBody =  "<?xml version='1.0' ?>" +
				"<methodCall>" +
					"<methodName>GetAnswers</methodName>" +
					"<parentid>" + PostId +"</parentid>" +
					"<start>" + "0" + "</start>" +
					"<direction>old</direction>" +
					"<count>" + REFRESH_COUNT +"</count>" +
				"</methodCall>";
		InputStream inputStream = RemoteServer.CallServer(requestBody);
		LinkedList<MyQAArticle> ArticleList = MyQAArticle.MyQAParseXML(inputStream);
		
		UpdateCurrentShownAritcleID(ArticleList);
		return ArticleList;
	}
	

	/**
	 * Builds one vertical block per answer: a divider line, a header row with a placeholder avatar
	 * plus author and date, then a WebView with the content. With addToEnd false each block is
	 * inserted at index 0, so answers a, b, c end up in the order c, b, a above the existing ones.
	 */
	private void UpdateUI(LinkedList<MyQAArticle> answers, boolean addToEnd)
	{
		LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.layoutContainer);
		for(Iterator<MyQAArticle> itr = answers.iterator(); itr.hasNext();)
		{
			MyQAArticle article = itr.next();			
			LinearLayout thisAnswerLayout = new LinearLayout(this);
			thisAnswerLayout.setOrientation(LinearLayout.VERTICAL);
			
			View viewDivider = new View(this);
			// Divider is 1 pixel high, in black at alpha 0x19 (about 10% opacity).
			android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			viewDivider.setLayoutParams(params);
			viewDivider.setBackgroundColor(0x19000000);
			
			thisAnswerLayout.addView(viewDivider);
			
					
			LinearLayout layoutHead = new LinearLayout(this);
			layoutHead.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 5, 0, 0);
			layoutHead.setLayoutParams(lp);
			
			LinearLayout layoutHeadLeft = new LinearLayout(this);
			layoutHeadLeft.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imgUserProfile = new ImageView(this);
			// Avatar size is 100 by 100 pixels, not dp.
			android.view.ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(100, 100);
			imgUserProfile.setLayoutParams(params2);
			imgUserProfile.setImageResource(R.drawable.ic_action_person);
			
			layoutHeadLeft.addView(imgUserProfile);
			layoutHead.addView(layoutHeadLeft);
			
			LinearLayout layoutHeadRight = new LinearLayout(this);
			layoutHeadRight.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(0, 0, 0, 0);
			layoutHeadRight.setLayoutParams(lp2);
			
			TextView txtAuthor = new TextView(this);
			txtAuthor.setText(article.Author);
			txtAuthor.setTextSize(16);
			txtAuthor.setPadding(20, 0, 0, 0);
			layoutHeadRight.addView(txtAuthor);
			
			TextView txtAnswerMeta = new TextView(this);
			txtAnswerMeta.setText(article.CreateDate);
			txtAnswerMeta.setTextSize(16);	
			txtAnswerMeta.setTextColor(0xFF999999);
			txtAnswerMeta.setPadding(20, 0, 0, 0);
			layoutHeadRight.addView(txtAnswerMeta);
			
			layoutHead.addView(layoutHeadRight);
			
			thisAnswerLayout.addView(layoutHead);
			
			WebView webViewAnswer = new WebView(this);
			
			webViewAnswer.loadDataWithBaseURL(null, MyQAArticle.TranslateStringToHtml(article.Content), "text/html", "utf-8", null);
			webViewAnswer.setHorizontalScrollBarEnabled(false); 
			webViewAnswer.setVerticalScrollBarEnabled(false);
			webViewAnswer.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webViewAnswer.setBackgroundColor(0);
			
			thisAnswerLayout.addView(webViewAnswer);
			
			// Every GetDataTask result arrives with addToEnd true. Only onActivityResult prepends.
			if(addToEnd)
				layoutContainer.addView(thisAnswerLayout);
			else
				layoutContainer.addView(thisAnswerLayout, 0);
		}
		
	}
	
	/**
	 * Moves the cursors outward over the ids in the list. For example, starting at 0/0 with ids
	 * "12", "15" and "9", oldest becomes 9 and newest 15. An empty list leaves them unchanged, and
	 * a non-numeric PostId makes parseInt throw.
	 */
	private void UpdateCurrentShownAritcleID(LinkedList<MyQAArticle> answerList)
	{
		for(Iterator<MyQAArticle> itr = answerList.iterator(); itr.hasNext();)
		{
			MyQAArticle article = itr.next();
			if(ShownOldestAnswerId == 0)
			{
				ShownOldestAnswerId = Integer.parseInt(article.PostId);
			}
			else if(Integer.parseInt(article.PostId) < ShownOldestAnswerId)
			{
				ShownOldestAnswerId = Integer.parseInt(article.PostId);				
			}
			if(ShownNewestAnswerId == 0)
			{
				ShownNewestAnswerId = Integer.parseInt(article.PostId);
			}
			else if(Integer.parseInt(article.PostId) > ShownNewestAnswerId)
			{
				ShownNewestAnswerId = Integer.parseInt(article.PostId);				
			}
		}
	}
	
    // methods overrided from WeCareBaseActivity begin
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_myqa_content, menu);
		// Recolors the action bar from the current theme. Items with a custom action layout get
		// the theme selector, and their clicks are handled by MenuItemOnClickListener.
		mActionBar.setBackgroundDrawable(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mActionbarBackground));
		for (int i = 0; i < menu.size(); i ++)
		{
			MenuItem item = menu.getItem(i);
			LinearLayout itemLayout = (LinearLayout)item.getActionView();
			if ( itemLayout != null )
			{
				itemLayout.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
				itemLayout.setOnClickListener(new MenuItemOnClickListener());
			}
		}
		
		// Offline, every menu item is disabled.
		if(!MyHttpUtility.hasNetwork(this))
		{
			for(int i = 0; i < menu.size(); i ++)
				menu.getItem(i).setEnabled(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// menuAnswer is consumed with no action and reports false. Every other item is passed to
		// the base class.
		case R.id.menuAnswer:
			break;
		default:
			return super.onOptionsItemSelected(item);	
		}
		return false;
	}
	//methods overrided from WeCareBaseActivity end


	// protected methods for BaseActivity begin
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE_ANSWER with RESULT_OK does anything. It loads newer answers on the
		// calling thread and prepends them.
		switch(requestCode)
		{
		case REQUEST_CODE_ANSWER:
			if(resultCode == RESULT_OK)
			{
				LinkedList<MyQAArticle> answerList = LoadNewAnswers();
				UpdateUI(answerList, false);				
			}
			break;
		default:
				break;
		}			
	}
	// protected methods for BaseActivity end

	// toggles the vote locally; it is sent to the server on leaving the screen
	@Override
	public void onClick(View v) {
		
		// Revote is true while the on-screen vote differs from the server's UserVote. With
		// UserVote "1", the first tap gives Upvote 0 and a count of one less, and a second tap
		// gives Upvote 1 and restores the count. With UserVote "0", the first tap gives Upvote 1
		// and a count of one more.
		Revote = !Revote;
		if ((CurrentArticle.UserVote.equals("1") && Revote) || (CurrentArticle.UserVote.equals("0") && !Revote)){
			Upvote = 0;
		}
		else{
			Upvote = 1;
		}
		
		// The count is parsed back from the displayed text, so that text must hold an integer.
		int oldVoteNum =  Integer.valueOf(txtNumOfVote.getText().toString());
		if(Upvote == 1)
		{
			txtNumOfVote.setText(String.valueOf(oldVoteNum + 1));
			imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_voted_up));
		}
		else
		{
			txtNumOfVote.setText(String.valueOf(oldVoteNum - 1));
			imgVote.setImageDrawable(getResources().getDrawable(R.drawable.myqa_vote_up));
		}
	}
	
	/**
	 * Handles clicks on custom action layouts, and only menuItemActionLayoutNewQuestion has a
	 * case. It opens MyQANewQuestionActivity with ActivityType 2 and this post's id, asking for a
	 * result under REQUEST_CODE_ANSWER.
	 */
	class MenuItemOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.menuItemActionLayoutNewQuestion:
				Intent intent = new Intent(MyQAContentActivity.this, MyQANewQuestionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
		    	bundle.putInt("ActivityType", 2);
		    	bundle.putString("CurrentQuestionId", PostId);
		    	intent.putExtras(bundle);
		    	startActivityForResult(intent, REQUEST_CODE_ANSWER);
				break;
			}
		}
	}

	/**
	 * Runs one loader, chosen by TaskType, on a background thread. Without network it returns an
	 * empty list instead. The type is stored in taskType so that onPostExecute, on the UI thread,
	 * knows how to use the list.
	 */
	private class GetDataTask extends AsyncTask<TaskType, Void, LinkedList<MyQAArticle>> 
	{

		TaskType taskType;
		@Override
		protected LinkedList<MyQAArticle> doInBackground(TaskType... params) { 
			//retrieve article from remote server
			taskType = params[0]; 
			LinkedList<MyQAArticle> resultList;
			LinkedList<MyQAArticle> articleList = null;
			if(!MyHttpUtility.hasNetwork(MyQAContentActivity.this))
			{
				resultList = new LinkedList<MyQAArticle>();
			}
			else
			{
				if(taskType == TaskType.LoadAritcle)
					articleList = LoadArticle();
				else if(taskType == TaskType.LoadAnswers)
					articleList = LoadAnswers();
				else if(taskType == TaskType.LoadNewAnswers)
					articleList = LoadNewAnswers();
				else if(taskType == TaskType.LoadOldAnswers)
					articleList = LoadOldAnswers();
				
				resultList = articleList;
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(LinkedList<MyQAArticle> articleList) {
			
			// An empty result only stops the refresh indicator. For the article load there is
			// nothing to stop, and the header stays unfilled.
			if(articleList.size() == 0)
			{
				if(taskType != TaskType.LoadAritcle)
					listAnswers.onRefreshComplete();

			}
			else if(taskType == TaskType.LoadAritcle)
			{
				//initialize ui
				InitializeUI(articleList.get(0));
				// Set only after InitializeUI has succeeded with this article.
				CurrentArticle = articleList.get(0);
			}
			else
			{
				// Answers are appended below the ones already shown, then the pull indicator is
				// reset.
				UpdateUI(articleList, true);
				
				listAnswers.onRefreshComplete();
				super.onPostExecute(articleList);
			}
		}
	}
	
	/**
	 * Selects which loader GetDataTask runs.
	 */
	enum TaskType
	{
		LoadAritcle, LoadAnswers, LoadNewAnswers, LoadOldAnswers
	}
	
	/**
	 * Only a changed vote triggers the blocking XML-RPC call to "q2a.getQuestion" with username,
	 * access token and a data map. The map holds action "vote", PostId as postid and action_id,
	 * and action_data with the vote and type "Q". A bad URI shows a dialog and a failed call shows
	 * a toast, and both then leave without setting a result.
	 */
	@Override 
	public void onBackPressed() {

		// a changed vote is sent to the server and returned to the caller
		if(Revote)
		{
			HashMap<String, Object> data = new HashMap<String, Object>();
			HashMap<String, Object> info = new HashMap<String, Object>();

            info.put("vote", Upvote);
            info.put("type", "Q");
            data.put("action_data", info);
            data.put("postid", PostId);
            data.put("action", "vote");
            data.put("action_id", PostId);
            
            // A fresh LocalUserDataService supplies the access token and user name for this call.
            LocalUserDataService localUserDataService = new LocalUserDataService(this);
			String accesstoken = localUserDataService.accesstoken;
            Object[] params = {localUserDataService.mCurrentUser.getUsername(), accesstoken, data};
            String uriString = RemoteServer.RPC_URI;
            URI uri;
            try {
                 uri = URI.create(uriString);
            } catch (Exception ex) {
                 new AlertDialog.Builder(this).setTitle(getString(R.string.myqa_prompt_error_title)).setMessage(getString(R.string.myqa_prompt_error_content)).show();
				super.onBackPressed();
                 return ;
            }
			
            XMLRPCClient client = new XMLRPCClient(uri, localUserDataService.mCurrentUser.getUsername(), accesstoken);
			try 
			{     
	    		client.call("q2a.getQuestion", params);
				  			
			} 
			catch (XMLRPCException e) 
			{
	            e.printStackTrace();
	            Toast.makeText(this,R.string.error_no_network , Toast.LENGTH_LONG).show();
	            super.onBackPressed();
	            return;
			}
			// The caller receives ReVote, PostId and Upvote with RESULT_OK.
			Intent result = new Intent();
			result.putExtra("ReVote", Revote);
			result.putExtra("PostId", PostId);
			result.putExtra("Upvote", Upvote);
			setResult(RESULT_OK, result);
			finish();
		}
		// Runs on every path that does not return early, including right after finish() when a
		// vote was sent.
		super.onBackPressed();
	}
	
	
}

/*
 * Lists the current user's own questions or answers in a pull-to-refresh list, fetched from the
 * server six at a time. The Intent's ActivityType picks the server method name. A pull down asks
 * for posts newer than the newest shown id, and a pull up or the first load asks for posts older
 * than the oldest shown id. GetDataTask does the network call in the background and merges the
 * result into the adapter on the UI thread. UpdateCurrentShownAritcleID then rescans TopicList to
 * move the id bounds. TopicList, adapter and the two id fields are the state these steps share.
 */
package com.zalrelix.function.community;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class MyQAAllMine extends WeCareBaseActivity
{
	private int ActivityType = ACTIVITY_TYPE_ALL_MY_QUESTIONS;
	public static final int ACTIVITY_TYPE_ALL_MY_QUESTIONS = 1;
	public static final int ACTIVITY_TYPE_ALL_MY_ANSWERS = 2;
	public static final int ACTIVITY_TYPE_DEFAULT = ACTIVITY_TYPE_ALL_MY_QUESTIONS;
	/**
	 * Server method name sent in every request. An ActivityType other than 1 or 2 leaves it null.
	 */
	private String Action;
	
	PullToRefreshListView listAllMine;
	LinkedList<MyQAArticle> TopicList;
	
	MyQAAllMineArrayAdapter adapter =null;
	
	/**
	 * A value of 0 means nothing is shown yet. Both ids are sent as the start of the next request
	 * in their direction.
	 */
	private int ShownOldestArticleId = 0;
	private int ShownNewestArticleId = 0;
	
	/**
	 * Page size sent as count in each request.
	 */
	private final int REFRESH_COUNT = 6;
	
	int CurrentUserId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// With no network the layout is never set and no load starts, so only the toast appears.
		if((!MyHttpUtility.hasNetwork(this)))
		{
			Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
		}
		else
		{
			setContentView(R.layout.myqa_activity_all_mine);
		
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// getInt returns 0 for a missing key, which falls to the default branch and leaves
			// Action null and no title set.
			ActivityType = bundle.getInt("ActivityType");
			switch(ActivityType)
			{
				case ACTIVITY_TYPE_ALL_MY_QUESTIONS:
					Action = "GetAllMyQuestions";
					break;
				case ACTIVITY_TYPE_ALL_MY_ANSWERS:
					Action ="GetAllMyAnswers";
					break;
				default:
					break;
			}
			
			listAllMine = (PullToRefreshListView)findViewById(R.id.listAllMine);
			listAllMine.setClickable(true);
			
			listAllMine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
			{
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{
					// true means pull down, which fetches newer posts and inserts them at the top.
					new GetDataTask().execute(true);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{
					new GetDataTask().execute(false);
				}
			});
		
		
			// BOTH enables refresh from either end, so both callbacks above can fire.
			listAllMine.setMode(PullToRefreshBase.Mode.BOTH);
		
			listAllMine.getLoadingLayoutProxy(true,false).setPullLabel(getString(R.string.myqa_pull_down_label));
			listAllMine.getLoadingLayoutProxy(true,false).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
			listAllMine.getLoadingLayoutProxy(true,false).setReleaseLabel(getString(R.string.myqa_releae_down_label));
		
			listAllMine.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.myqa_pull_up_label));
			listAllMine.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
			listAllMine.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.myqa_release_up_label));
		
			LocalUserDataService localUserDataService = new LocalUserDataService(this);
			CurrentUserId = localUserDataService.mCurrentUser.getUserid();
			// The first load is an "old" request with ShownOldestArticleId still 0, that is start
			// 0. Because adapter is still null, onPostExecute builds the adapter from the result.
			new GetDataTask().execute(false);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if(ActivityType == ACTIVITY_TYPE_ALL_MY_QUESTIONS)
		{
			this.setTitle(R.string.info_wecare_my_questions, true, false);
		}
		else if(ActivityType == ACTIVITY_TYPE_ALL_MY_ANSWERS)
		{
			this.setTitle(R.string.info_wecare_my_answers, true, false);
		}
	}
	
	private void LoadArticles()
	{
		// Example with userid 42:
		// <methodName>GetAllMyQuestions</methodName><userid>42</userid><start>0</start><direction>old</direction><count>6</count>,
		// wrapped in methodCall.
		String bodywriter = "<?xml version='1.0' ?><methodCall><methodName>"+Action+"</methodName><userid>" + CurrentUserId + "</userid><start>0</start><direction>old</direction><count>" + REFRESH_COUNT + "</count></methodCall>";
		InputStream is = RemoteServer.CallServer(bodywriter);
		
		TopicList = MyQAArticle.MyQAParseXML(is);
		adapter = new MyQAAllMineArrayAdapter(this,TopicList,ActivityType);
		listAllMine.setAdapter(adapter);
	}
	
	private LinkedList<MyQAArticle> LoadNewArticles()
	{
		// Asks for up to REFRESH_COUNT posts after the newest id already shown.
		String bodywriter = "<?xml version='1.0' ?><methodCall><methodName>"+ Action +"</methodName><userid>" + CurrentUserId + "</userid><start>" + ShownNewestArticleId + "</start><direction>new</direction><count>" + REFRESH_COUNT + "</count></methodCall>";
		InputStream is = RemoteServer.CallServer(bodywriter);
		
		LinkedList<MyQAArticle> tempTopicList = MyQAArticle.MyQAParseXML(is);
		return tempTopicList;
	}
	
	private LinkedList<MyQAArticle> LoadOldArticles()
	{
		// Asks for up to REFRESH_COUNT posts before the oldest id already shown.
		String bodywriter = "<?xml version='1.0' ?><methodCall><methodName>"+Action+"</methodName><userid>" + CurrentUserId + "</userid><start>" + ShownOldestArticleId + "</start><direction>old</direction><count>" + REFRESH_COUNT + "</count></methodCall>";
		InputStream is = RemoteServer.CallServer(bodywriter);
		
		LinkedList<MyQAArticle> tempTopicList = MyQAArticle.MyQAParseXML(is);
		return tempTopicList;
	}
	
	/**
	 * Scans every article in TopicList and widens the bounds, with 0 treated as unset.
	 * ArrayAdapter keeps the given list as its backing store, so rows added through the adapter
	 * are seen here too. Example: from 0/0 with ids 17, 12 and 20 the result is oldest 12 and
	 * newest 20. Because the bounds persist, oldest only falls and newest only rises. A
	 * non-numeric PostId throws NumberFormatException.
	 */
	private void UpdateCurrentShownAritcleID()
	{
		//Update oldest and newest id
		
		Iterator<MyQAArticle> itr = TopicList.iterator();
		while(itr.hasNext())
		{
			MyQAArticle article = itr.next();
			if(ShownOldestArticleId == 0)
			{
				ShownOldestArticleId = Integer.parseInt(article.PostId);
			}
			else if(Integer.parseInt(article.PostId) < ShownOldestArticleId)
			{
				ShownOldestArticleId = Integer.parseInt(article.PostId);
			}
			
			if(ShownNewestArticleId == 0)
			{
				ShownNewestArticleId = Integer.parseInt(article.PostId);
			}
			else if(Integer.parseInt(article.PostId) > ShownNewestArticleId)
			{
				ShownNewestArticleId = Integer.parseInt(article.PostId);
			}
		}
	}
	
	private class GetDataTask extends AsyncTask<Boolean, Void, LinkedList<MyQAArticle>>
	{
		boolean IsPullDown;
		@Override
		protected LinkedList<MyQAArticle> doInBackground(Boolean... isPullDown)
		{
			// Saved for onPostExecute, which must know whether to prepend or append.
			IsPullDown = isPullDown[0];
			
			// Returning an empty list rather than null lets onPostExecute still run and stop the
			// refresh indicator.
			if(!MyHttpUtility.hasNetwork(MyQAAllMine.this))
			{
				LinkedList<MyQAArticle> tempTopicList = new LinkedList<MyQAArticle>();
				return tempTopicList;
			}
			
			if(IsPullDown)
			{
				return LoadNewArticles();
				
			}
			else
			{
				return LoadOldArticles();				
			}
		}
		
		@Override
		protected void onPostExecute(LinkedList<MyQAArticle> tempTopicList)
		{
			// Once an adapter exists, results are merged into it. Inserting each item at 0
			// reverses a pulled-down batch: a batch of a, b, c ends up as c, b, a above the older
			// rows.
			if(adapter!=null)
			{
				Iterator<MyQAArticle> itr = tempTopicList.iterator();
				boolean dataSetChanged = false;
				while(itr.hasNext())
				{
					MyQAArticle article = itr.next();
					if(IsPullDown)
					{
						adapter.insert(article, 0);
					}
					else
					{
						adapter.add(article);
					}
					dataSetChanged = true;
				}
				// Redraws only when at least one row was added.
				if(dataSetChanged)
					adapter.notifyDataSetChanged();
			}
			else
			{
				// This is the first result, so it becomes the backing list of a new adapter.
				TopicList = tempTopicList;
				adapter = new MyQAAllMineArrayAdapter(MyQAAllMine.this,TopicList,ActivityType);
				listAllMine.setAdapter(adapter);
			}
			// Must run after the merge so the new rows count toward the next start ids.
			UpdateCurrentShownAritcleID();
			// Hides the pull indicator. It runs even for an empty or offline result.
			listAllMine.onRefreshComplete();
			
			super.onPostExecute(tempTopicList);
		}
	}
}

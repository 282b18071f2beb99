/*
 * Shows one category's articles in a pull-to-refresh list, loaded from a remote server as XML.
 * Pulling down fetches articles newer than those shown and pulling up fetches older ones. The
 * first fetch is lazy: it runs only when the view has been built and the page is visible, and only
 * once. GetDataTask makes the request on a background thread, then on the UI thread either adds
 * the rows to the existing adapter or creates the adapter. It then updates the oldest and newest
 * ids, which are the start points of the next requests. Tapping a row opens a content screen, and
 * a vote change it returns is applied to that row's count.
 */
package com.zalrelix.function.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelix.R;
import com.zalrelix.common.util.MyHttpUtility;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class MyQAFragment extends Fragment {

	/**
	 * Context used to build adapters and intents. It is set by the two-argument constructor, or
	 * otherwise filled from the host activity in onCreate.
	 */
	Context ThisContext = null;
	/**
	 * Article list behind the adapter. onActivityResult and UpdateCurrentShownAritcleID both walk
	 * it.
	 */
	LinkedList<MyQAArticle> TopicList;
	MyQAArrayAdapter adapter;
	private String CurrentCategoryId = "0";

	private PullToRefreshListView listTips;
	MyQAArrayAdapter.AdapterTye AdapterType;

	/**
	 * Number of articles asked for in each request.
	 */
	private final int REFRESH_COUNT = 6;
	/**
	 * Lowest and highest PostId seen so far, where 0 means none yet. They are the start points for
	 * pull-up and pull-down requests.
	 */
	private int ShownOldestArticleId = 0;
	private int ShownNewestArticleId = 0;
	private final int REQUEST_CODE_SHOW_CONTENT = 1;
	
    /**
     * isPrepared is set once the list view exists, isVisible follows the visibility hint, and
     * mHasLoadedOnce stops a second automatic load. lazyLoad needs all three.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;    
    protected boolean isVisible;
    
	public MyQAFragment() {
	}

	/**
	 * ThisContext and AdapterType are set here; the no-argument constructor leaves both null until onCreate restores them.
	 */
	public MyQAFragment(Context context, MyQAArrayAdapter.AdapterTye adaptertype) {
		super();
		ThisContext = context;
		AdapterType = adaptertype;
	}
	
	/**
     * setUserVisibleHint实际上是先于onCreateView执行的，如果view还没创建，就不必要懒加载了
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before or after onCreateView, so both paths call
        // lazyLoad, and whichever comes second does the first fetch.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

	/**
	 * 要实现延迟加载Lazy
	 */
    protected void lazyLoad() {
        // Returns early until the view is built and the page is shown, and after the first load. A
        // page that is off screen when its view is made waits here for its visibility hint.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

		// false asks for older articles from ShownOldestArticleId, which is still 0 on the first
		// load.
		new GetDataTask().execute(false);
        //这里的涉及到异步
        //这里一般是请求数据
        mHasLoadedOnce = true;
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = null;
		
		if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase)
			contextView = inflater.inflate(R.layout.myqa_articles, container, false);
		else if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA)
			contextView = inflater.inflate(R.layout.myqa_articles, container, false);
		
		// The category to request comes from the fragment arguments set by whoever creates the
		// fragment.
		CurrentCategoryId = getArguments().getString("categoryid");

		listTips = (PullToRefreshListView) contextView.findViewById(R.id.listTips);
		listTips.setClickable(true);
		listTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
				ListView listView = (ListView) l;
				MyQAArticle article = (MyQAArticle) listView
						.getItemAtPosition(pos);

				Intent intent = null;
				if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase)
					intent = new Intent(ThisContext, MyQAKnowledgeBaseContentActivity.class);
				else if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA)
					intent = new Intent(ThisContext, MyQAContentActivity.class);
				
				// onActivityResult later reads the ReVote, PostId and Upvote extras from this
				// activity's result.
				intent.putExtra("postid", article.PostId);
				startActivityForResult(intent, REQUEST_CODE_SHOW_CONTENT);
			}
		});
		listTips.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for newer articles and pull-up for older ones.
				new GetDataTask().execute(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute(false);				
			}
		});

		// BOTH enables the two gestures handled in the listener above.
		listTips.setMode(PullToRefreshBase.Mode.BOTH); 
		
		listTips.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.myqa_pull_down_label));
		listTips.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
		listTips.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.myqa_releae_down_label));

		listTips.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.myqa_pull_up_label));
		listTips.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.myqa_refreshing_label));
		listTips.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.myqa_release_up_label));

		// When the view is rebuilt but the fragment kept its adapter, the rows already loaded are
		// reattached without a new fetch.
		if (adapter != null)
			listTips.setAdapter(adapter);
		isPrepared = true;
        lazyLoad();
		
		return contextView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode)
    	{
    	case REQUEST_CODE_SHOW_CONTENT:
    		if(resultCode == Activity.RESULT_OK)
    		{
    			boolean reVote = data.getBooleanExtra("ReVote", false);
    			String postId = data.getStringExtra("PostId");
    			int upVote = data.getIntExtra("Upvote", 0);
    			if(reVote)
    			{
	    			for(MyQAArticle article : TopicList)
	    			{
	    				// PostId is compared ignoring case, and only the first matching article
	    				// changes.
	    				if(article.PostId.equalsIgnoreCase(postId))
	    				{
	    					// NumOfVote is held as a string, so it is parsed, changed by one and
	    					// written back. For example, "12" becomes "13" when Upvote is 1 and
	    					// "11" otherwise.
	    					int oldVote = Integer.valueOf(article.NumOfVote);
	    					if(upVote == 1)
	    						oldVote++;
	    					else
	    						oldVote--;
	    					article.NumOfVote = String.valueOf(oldVote);
	    					break;
	    				}
	    			}
	    			adapter.notifyDataSetChanged();
    			}
    		}
    		break;
    	}
    }

	/**
	 * 网络判断
	 * @return true - 有网络，false - 无网络
	 */
	private boolean checkNetwork() {
		return MyHttpUtility.hasNetwork(getActivity());
	}

	/**
	 * Replaces TopicList and the adapter with the first REFRESH_COUNT articles from start 0. With
	 * no network it only ends the refresh animation.
	 */
	private void LoadArticles()
	{
		if(!checkNetwork())
		{
			listTips.onRefreshComplete();
			return;
		}
		String bodywriter = "<?xml version='1.0' ?>"
				+ "<methodCall><methodName>GetArticles</methodName>" + "<category>"
				+ CurrentCategoryId + "</category><start>0</start>"
				+"<direction>old</direction>"
				+ "<count>"
				+ REFRESH_COUNT + "</count>"
				+ "</methodCall>";

		InputStream is = RemoteServer.CallServer(bodywriter);
		TopicList = MyQAArticle.MyQAParseXML(is);
		if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase)
			adapter = new MYQAKnowledgeBaseArraryAdapter(ThisContext, TopicList);
		else if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA)
			adapter = new MyQAQuestionsArrayAdapter(ThisContext, TopicList);
		
		listTips.setAdapter(adapter);
		UpdateCurrentShownAritcleID();
	}
	
	/**
	 * Builds a GetArticles request that starts at ShownNewestArticleId with direction new and is
	 * tagged with the list type, then parses the XML reply into articles.
	 */
	private LinkedList<MyQAArticle> LoadNewArticles()
	{
		String bodywriter = "<?xml version='1.0' ?>"
				+ "<methodCall><methodName>GetArticles</methodName>" + "<category>"
				+ CurrentCategoryId + "</category><start>"
				+ ShownNewestArticleId + "</start>"
				+"<direction>new</direction>"
				+ "<count>"
				+ REFRESH_COUNT + "</count>";
		if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase) {
			bodywriter += "<type>KnowledgeBase</type>";
		} else if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA) {
			bodywriter += "<type>QA</type>";
		}
		bodywriter += "</methodCall>";
		InputStream is = RemoteServer.CallServer(bodywriter);
		LinkedList<MyQAArticle> topicList = MyQAArticle.MyQAParseXML(is);
		return topicList;
	}
	
	/**
	 * Same request as LoadNewArticles but starting at ShownOldestArticleId with direction old. For
	 * example, it sends start 37 after a list holding ids 37 to 45.
	 */
	private LinkedList<MyQAArticle> LoadOldArticles()
	{
		String bodywriter = "<?xml version='1.0' ?>"
				+ "<methodCall><methodName>GetArticles</methodName>" + "<category>"
				+ CurrentCategoryId + "</category><start>"
				+ ShownOldestArticleId + "</start>"
				+"<direction>old</direction>"
				+ "<count>"
				+ REFRESH_COUNT + "</count>";
		if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase) {
			bodywriter += "<type>KnowledgeBase</type>";
		} else if (AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA) {
			bodywriter += "<type>QA</type>";
		}
		bodywriter += "</methodCall>";
		InputStream is = RemoteServer.CallServer(bodywriter);
		LinkedList<MyQAArticle> topicList = MyQAArticle.MyQAParseXML(is);
		return topicList;
	}
	
	private class GetDataTask extends AsyncTask<Boolean, Void, LinkedList<MyQAArticle>> {
		
		/**
		 * Kept from doInBackground so that onPostExecute knows whether to prepend or append.
		 */
		Boolean IsPullDown;
		
		@Override
		protected LinkedList<MyQAArticle> doInBackground(Boolean... _isPullDown) {
			IsPullDown = _isPullDown[0];
			
			LinkedList<MyQAArticle> articleList;
					// Without network an empty list is returned, so onPostExecute still ends the
					// refresh animation and changes no rows.
					if(!checkNetwork())
						articleList = new LinkedList<MyQAArticle>();
					else if(IsPullDown)
						articleList = LoadNewArticles();
					else
						articleList = LoadOldArticles();
			
			return articleList;
		}

		@Override
		protected void onPostExecute(LinkedList<MyQAArticle> articleList) {
			if(adapter != null)
			{
				boolean dataSetChanged = false;
				Iterator<MyQAArticle> itr = articleList.iterator(); 
				while(itr.hasNext()){
					MyQAArticle article = itr.next();
					// Each item is inserted at position 0 in turn, so a reply of a, b, c appears
					// at the top as c, b, a.
					if(IsPullDown)
						adapter.insert(article, 0);
					else
						adapter.add(article);
					dataSetChanged = true;
				}
				if(dataSetChanged)
					adapter.notifyDataSetChanged();
			}
			else
			{
				// First load: the reply becomes TopicList and a new adapter of the matching kind
				// is attached.
				TopicList = articleList;
				if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase)
					adapter = new MYQAKnowledgeBaseArraryAdapter(ThisContext, TopicList);
				else if(AdapterType == MyQAArrayAdapter.AdapterTye.AdapterForQA)
					adapter = new MyQAQuestionsArrayAdapter(ThisContext, TopicList);
				listTips.setAdapter(adapter);
			}
			// Runs after every load so the next request's start ids cover the rows just added.
			// onRefreshComplete then hides the loading header or footer.
			UpdateCurrentShownAritcleID();
			listTips.onRefreshComplete();

			super.onPostExecute(articleList);
		}
	}
	
	/**
	 * Widens the oldest and newest range over every PostId in TopicList. For example, ids 42, 37,
	 * 45 starting from zero give oldest 37 and newest 45. Each PostId must parse as an int.
	 */
	private void UpdateCurrentShownAritcleID()
	{
		Iterator<MyQAArticle> itr = TopicList.iterator();
		while(itr.hasNext())
		{
			MyQAArticle article = itr.next();
			if(ShownOldestArticleId == 0)
				ShownOldestArticleId = Integer.parseInt(article.PostId);
			else if(Integer.parseInt(article.PostId) < ShownOldestArticleId)
				ShownOldestArticleId = Integer.parseInt(article.PostId);
			
			if(ShownNewestArticleId == 0)
				ShownNewestArticleId = Integer.parseInt(article.PostId);
			else if(Integer.parseInt(article.PostId) > ShownNewestArticleId)
				ShownNewestArticleId = Integer.parseInt(article.PostId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates through the no-argument constructor has no AdapterType,
		// so it is read back from the state saved in onSaveInstanceState.
		if (savedInstanceState != null && AdapterType == null)
			AdapterType = (MyQAArrayAdapter.AdapterTye) savedInstanceState.getSerializable("adaptertype");
		if (ThisContext == null)
			ThisContext = getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("adaptertype", AdapterType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}

/*
 * Base adapter for article lists that passes resource 0, so each subclass must inflate its own
 * rows in getView.
 */
package com.zalrelix.function.community;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MyQAArrayAdapter extends ArrayAdapter<MyQAArticle>
{
	public MyQAArrayAdapter(Context context,List<MyQAArticle> object)
	{
		super(context, 0, object);
	}
	
	public enum AdapterTye
	{
		AdapterForKnowledgeBase,
		AdapterForQA
	}
}

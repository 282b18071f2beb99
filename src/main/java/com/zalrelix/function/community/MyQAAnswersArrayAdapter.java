/*
 * Shows each answer as a date line above its HTML content rendered in a WebView, inflating a row
 * only when no recycled view is given.
 */
package com.zalrelix.function.community;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrelix.R;

import java.util.List;

public class MyQAAnswersArrayAdapter extends ArrayAdapter<MyQAArticle>
{
	public MyQAAnswersArrayAdapter(Context context,List<MyQAArticle> objects)
	{
		super(context,0,objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Activity activity = (Activity)getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView;
		if(convertView==null)
		{
			rowView = inflater.inflate(R.layout.myqa_answer_item, null);
		}
		else
		{
			rowView = convertView;
		}
		
		TextView txtAnswerMeta = (TextView)rowView.findViewById(R.id.txtAnswerMeta);
		WebView webViewAnswer = (WebView) rowView.findViewById(R.id.webViewAnswer);
		
		MyQAArticle article = (MyQAArticle) getItem(position);
		
		txtAnswerMeta.setText(article.CreateDate);
		txtAnswerMeta.setTextColor(0xFF999999);
		// The content is treated as UTF-8 HTML with no base URL, so relative links in it have
		// nothing to resolve against.
		webViewAnswer.loadDataWithBaseURL(null, article.Content, "text/html", "utf-8", null);
		
		webViewAnswer.setHorizontalScrollBarEnabled(false);
		webViewAnswer.setVerticalScrollBarEnabled(false);
		// SINGLE_COLUMN fits content to the view's width and, with scrollbars off, the answer
		// reads as part of the row.
		webViewAnswer.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		return rowView;
	}
}

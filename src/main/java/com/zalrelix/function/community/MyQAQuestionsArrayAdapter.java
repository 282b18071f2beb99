/*
 * Binds one MyQAArticle to a question row, reusing convertView or inflating myqa_question_item. It
 * fills the title, the content when the layout has that view, and an author/date meta line plus
 * vote and answer counts in a shared small grey style.
 */
package com.zalrelix.function.community;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrelix.R;

import java.util.List;

public class MyQAQuestionsArrayAdapter extends MyQAArrayAdapter{
	
	public MyQAQuestionsArrayAdapter(
			Context context, List<MyQAArticle> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the adapter to be built with an Activity as its context; any other
		// Context throws ClassCastException.
		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView;
		if(convertView == null){
			rowView= inflater.inflate(R.layout.myqa_question_item, null);
		}
		else{
			rowView = convertView;
		}
		TextView txtQuestionTitle = (TextView)rowView.findViewById(R.id.txtQuestionTitle);
		TextView txtQuestionContent = (TextView)rowView.findViewById(R.id.txtQuestionContent);
		TextView txtQuestionMeta = (TextView)rowView.findViewById(R.id.txtQuestionMeta);
		TextView txtNumOfVote = (TextView)rowView.findViewById(R.id.txtNumOfVote);
		TextView txtQuestionReply = (TextView)rowView.findViewById(R.id.txtQuestionReply);


		MyQAArticle article = getItem(position);
		
		txtQuestionTitle.setText(MyQAArticle.getShowText(article.Title));
		txtQuestionTitle.setTextSize(18);
		
		// Not every row layout has a content view, so content is set only when one is found; the
		// text is trimmed before getShowText is called with false.
		if(txtQuestionContent != null){
			txtQuestionContent.setText(MyQAArticle.getShowText(article.Content.trim(), false));
			txtQuestionContent.setTextSize(16);
		}
		
		float metaTextSize = 12;
		int metaTextColor = 0xFF999999;
		
		// Joins the author and the creation date with one space: author "X" and date "Y" give "X
		// Y".
		txtQuestionMeta.setText(new StringBuilder().append(article.Author).append(" ").append(article.CreateDate).toString());
		txtQuestionMeta.setTextSize(metaTextSize);
		txtQuestionMeta.setTextColor(metaTextColor);
		txtNumOfVote.setText(article.NumOfVote);
		txtNumOfVote.setTextSize(metaTextSize);
		txtNumOfVote.setTextColor(metaTextColor);
		txtQuestionReply.setText(article.AnswerCount);
		txtQuestionReply.setTextSize(metaTextSize);
		txtQuestionReply.setTextColor(metaTextColor);
		
		// Blocks focus for the row's children so that taps reach the list's own item handling; it
		// is reapplied on every bind.
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return rowView;
	}
}

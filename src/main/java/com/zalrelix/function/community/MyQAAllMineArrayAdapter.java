/*
 * Builds MyQAAllMine rows and handles taps and long presses on them. ActivityType chooses the
 * layout and text: question rows show the title and answer count, and answer rows show the answer
 * content. Each row's tag holds its article, and the adapter itself is the row's click and
 * long-click listener. A tap opens MyQAContentActivity for the post, or for the parent question of
 * an answer. A long press stores the article in ArticleToDelete and shows a confirm dialog, whose
 * confirm button calls deleteArticle. deleteArticle sends a hide request over XML-RPC and removes
 * the row only if the call did not throw.
 */
package com.zalrelix.function.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class MyQAAllMineArrayAdapter extends ArrayAdapter<MyQAArticle> implements  View.OnClickListener,View.OnLongClickListener
{
	/**
	 * Must match the value the owning activity used, since it selects both the row layout and the
	 * id passed on tap.
	 */
	private int ActivityType = MyQAAllMine.ACTIVITY_TYPE_DEFAULT;

	public MyQAAllMineArrayAdapter(Context context,List<MyQAArticle> objects,int activityType)
	{
		super(context, 0,objects);
		ActivityType = activityType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Activity activity = (Activity)getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = null;
		
		if(convertView == null)
		{
			if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_QUESTIONS)
				rowView = inflater.inflate(R.layout.myqa_myquestion_item, null);
			else if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_ANSWERS)
				rowView = inflater.inflate(R.layout.myqa_myanswer_item, null);
		}
		else
		{
			rowView = convertView;
		}
		
		MyQAArticle article = (MyQAArticle) getItem(position);
		
		TextView txtMyQATitle = (TextView) rowView.findViewById(R.id.txtMyQATitle);
		TextView txtMyQAMeta = (TextView)rowView.findViewById(R.id.txtMyQAMeta);
		TextView txtMyQuestionReply = null;
		
		if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_QUESTIONS)
		{
			txtMyQATitle.setText(MyQAArticle.getShowText(article.Title));
			
			txtMyQuestionReply = (TextView)rowView.findViewById(R.id.txtMyQuestionReply);
			txtMyQuestionReply.setText(article.AnswerCount);
		}
		else if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_ANSWERS)
		{
			txtMyQATitle.setText(MyQAArticle.getShowText(article.Content));
		}
		
		// The meta line is formatted as "[Category] CreateDate".
		txtMyQAMeta.setText("[" + article.Category + "] " + article.CreateDate);
		
		txtMyQATitle.setTextSize(16);
		txtMyQAMeta.setTextSize(12);
		txtMyQAMeta.setTextColor(0xFF999999);
		
		// Only question rows have a reply-count view, so answer rows skip this styling.
		if(txtMyQuestionReply!=null)
		{
			txtMyQuestionReply.setTextSize(12);
			txtMyQuestionReply.setTextColor(0xFF999999);
		}
		
		// The tag carries the article to onClick and onLongClick, which read it back from the
		// clicked view.
		rowView.setTag(article);
		rowView.setOnClickListener(this);
		rowView.setOnLongClickListener(this);
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return rowView;
	}

	@Override
	public void onClick(View arg0)
	{
		MyQAArticle article = (MyQAArticle)arg0.getTag();
		Intent intent = new Intent(getContext(),MyQAContentActivity.class);
		
		// An answer opens the question it belongs to, through Parentid, rather than the answer's
		// own id.
		if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_QUESTIONS)
			intent.putExtra("postid", article.PostId);
		else if(ActivityType == MyQAAllMine.ACTIVITY_TYPE_ALL_MY_ANSWERS)
			intent.putExtra("postid", article.Parentid);
		
		getContext().startActivity(intent);
	}
	
	/**
	 * Holds the article between the long press and the dialog's confirm. A later long press
	 * overwrites it before confirm.
	 */
	MyQAArticle ArticleToDelete = null;

	@Override
	public boolean onLongClick(View arg0)
	{
		
		ArticleToDelete = (MyQAArticle) arg0.getTag();
		
		if(ArticleToDelete !=null)
		{
			AlertDialog.Builder build = new AlertDialog.Builder(getContext());
			
			LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
			View layout = mInflater.inflate(R.layout.dialog_message,
					null);
			TextView tv_message = (TextView) layout
					.findViewById(R.id.tv_message);
			
			build.setTitle(R.string.info_prompt);
			build.setView(layout);
			
			tv_message.setText(getContext().getString(R.string.myqa_confirm_to_delete));
			
			build.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					deleteArticle();
				}
			});
			
			build.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
				}
			});
			build.show();
		}
		// consumed, so releasing the long press doesn't also open the post
		return true;
	}
	
	/**
	 * Runs on the thread that confirms the dialog. It builds a request map with action "hide" for
	 * the post and sends it with username, access token and map as parameters.
	 */
	private void deleteArticle()
	{
		if(ArticleToDelete!=null)
		{
			// Nested layout: action_data carries hide=true, and postid and action_id both carry
			// the same post id.
			HashMap<String, Object> data = new HashMap<String, Object>();
			
			HashMap<String, Object> action_data = new HashMap<String, Object>();
			action_data.put("hide", "true");
			data.put("action_data", action_data);
			data.put("postid", ArticleToDelete.PostId);
			data.put("action", "hide");
			data.put("action_id", ArticleToDelete.PostId);
			data.put("meta_data", "true");
			data.put("full", "true");
			
			LocalUserDataService localuser = new LocalUserDataService(getContext());
			String accesstoken = localuser.accesstoken;
			Object[] params = {localuser.mCurrentUser.getUsername(),accesstoken,data};
			String uris = RemoteServer.RPC_URI;
			URI uri =null;
			try
			{
				// URI.create throws on a malformed address. An error dialog is shown and nothing
				// is sent.
				uri = URI.create(uris);
			}
			catch(Exception e)
			{
				new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.myqa_prompt_error_title)).setMessage(getContext().getString(R.string.myqa_prompt_error_content)).show();
				return;
			}
			
			XMLRPCClient client = new XMLRPCClient(uri,localuser.mCurrentUser.getUsername(),accesstoken);
			try
			{
				Object obj = client.call("q2a.getQuestion",params);
				obj.toString();
			}
			catch (XMLRPCException e)
			{
				// On an RPC failure the row is left in the list and a network error toast is
				// shown.
				e.printStackTrace();
				Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Reached only when the call returned without an exception. The row is then dropped
			// locally and the list redrawn.
			remove(ArticleToDelete);
			notifyDataSetChanged();
		}
	}
}

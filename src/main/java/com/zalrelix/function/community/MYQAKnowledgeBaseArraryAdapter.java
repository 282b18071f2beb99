/*
 * Shows each knowledge-base article as a list row with title, trimmed content, date and vote
 * count, and fetches its thumbnail from a URL off the UI thread. getView puts a fresh ThumbNail
 * holder in the ImageView's tag and starts a GetThumbNailTask for it. The task downloads through
 * getHttpBitmap in the background. Back on the UI thread it draws a 500x400 rounded copy only if
 * the view's tag still holds that same holder, so a recycled row never shows an image fetched for
 * an earlier position.
 */
package com.zalrelix.function.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MYQAKnowledgeBaseArraryAdapter extends MyQAArrayAdapter
{
	/**
	 * Kept so the rounding code in the inner task can reach Resources when it wraps the downloaded
	 * bitmap in a BitmapDrawable.
	 */
	Context ThisContext = null;
	public MYQAKnowledgeBaseArraryAdapter(Context context,List<MyQAArticle> objects)
	{
		super(context, objects);
		ThisContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Activity activity = (Activity)getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// A recycled row is reused as is, and every field below is overwritten, so old values
		// never leak into the new position.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.myqa_article_item2, null);
		}
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtContent = (TextView)convertView.findViewById(R.id.txtContent);
		TextView txtMeta = (TextView)convertView.findViewById(R.id.txtMeta);
		TextView txtNumOfVote = (TextView)convertView.findViewById(R.id.txtNumOfVote);
		ImageView imgThumbNail = (ImageView)convertView.findViewById(R.id.imgThumbNail);
		
		MyQAArticle article = getItem(position);
		txtTitle.setText(article.Title.trim());
		txtTitle.setTextSize(18);
		txtContent.setText(MyQAArticle.getShowText(article.Content.trim(),false));
		
		txtContent.setTextSize(16);
		txtMeta.setText(article.CreateDate);
		txtMeta.setTextSize(12);
		txtMeta.setTextColor(0xFF999999);
		
		txtNumOfVote.setText(article.NumOfVote);
		txtNumOfVote.setTextSize(12);
		txtNumOfVote.setTextColor(0xFF999999);
		
		// A new holder is made on every bind and replaces the tag, so any task still running for
		// this ImageView fails the identity check in onPostExecute.
		ThumbNail th = new ThumbNail(imgThumbNail,article.ThumbNail);
		imgThumbNail.setTag(th);
		
		GetThumbNailTask task = new GetThumbNailTask();
		task.execute(th);
		
		// Blocking descendant focus keeps child views from taking focus, so the row itself still
		// gets list clicks.
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return convertView;
	}
	
	public class ThumbNail
	{
		public ImageView Img = null;
		public String Url = null;
		
		public ThumbNail(ImageView img,String url)
		{
			Img = img;
			Url =url;
		}
	}
	
	private class GetThumbNailTask extends AsyncTask<ThumbNail, Void, Bitmap>
	{
		ThumbNail thumbNail;
		@Override
		protected Bitmap doInBackground(ThumbNail... tn)
		{
			// Stored so onPostExecute, which only receives the bitmap, can find the target view
			// and compare tags.
			thumbNail = tn[0];
			Bitmap bitmap = MYQAKnowledgeBaseArraryAdapter.getHttpBitmap(thumbNail.Url);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// This is a reference comparison. If the row was rebound while downloading, the tag is
			// a newer holder and this stale result is dropped.
			if (thumbNail.Img.getTag() == thumbNail)
			{
				// Target size is 500 by 400 pixels with a 50 pixel corner radius.
				thumbNail.Img.setImageBitmap(createRoundRectangleImage(500,400,bitmap,50));
			}
			super.onPostExecute(bitmap);
		}
		
		
		/**
		 * Paints an opaque rounded rectangle as a mask, then draws the image stretched to x by y
		 * into a layer whose paint uses SRC_IN. When the layer is restored, only image pixels
		 * inside the rounded shape survive, and the red mask colour itself never shows.
		 */
		Bitmap createRoundRectangleImage(int x, int y, Bitmap image,float outerRadiusRat) 
		{
	        //Create an imageDrawable by Resources and Bitmap
	        Drawable imageDrawable = new BitmapDrawable(ThisContext.getResources(), image);
	        Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        RectF outerRect = new RectF(0, 0, x,y);
	        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setColor(Color.RED);
	        canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

	        // The image is stretched to fill x by y, so its aspect ratio is not kept.
	        imageDrawable.setBounds(0, 0, x, y);
	        // The paint passed here, now carrying SRC_IN, is what composites the layer onto the
	        // mask at restore().
	        canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
	        imageDrawable.draw(canvas);
	        canvas.restore();
	        return output;
	    }
	}
	
	
	/**
	 * Blocking download used from doInBackground. It has 6 second connect and read timeouts and no
	 * caching. Any exception, such as a bad URL, a timeout or an I/O error, is printed and yields
	 * null, and decodeStream also yields null when the bytes are not an image.
	 */
	public static Bitmap getHttpBitmap(String url) 
    { 
        URL myFileURL; 
        Bitmap bitmap=null; 
        try
        { 
            myFileURL = new URL(url); 
            HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection(); 
            conn.setConnectTimeout(6000); 
            conn.setReadTimeout(6000); 
            conn.setDoInput(true); 
            conn.setUseCaches(false); 
            InputStream is = conn.getInputStream(); 
            bitmap = BitmapFactory.decodeStream(is); 

            is.close(); 
        } 
        catch(Exception e)
        { 
            e.printStackTrace(); 
        } 
        return bitmap; 
    } 
}

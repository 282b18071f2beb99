/*
 * An overlay that inflates the loading layout into itself. It switches between an animated
 * in-progress panel, an error panel, and hiding its loading area so that a data view can show.
 * Every constructor runs initViews, which starts the frame animation at once. Callers then use one
 * of the setLoadStop overloads when a request ends, and setLoadStrat to show progress again.
 * stopAnim relies on the animation field that startAnim fills in.
 */
package com.lansavo.app.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavo.app.R;

public class LoadingLayout extends RelativeLayout {
	private Context context;
	private Button btnRetry;
	private TextView errTv;
	public LoadingLayout(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	
	public LoadingLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	private AnimationDrawable animationDrawable = null;  
    private static final String AnimationDrawable = null;
	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private LinearLayout ingLayout,errLayout;
	private RelativeLayout loadingLayout;
	private TextView loadingTv;
	private ImageView loadingAnimIv;
	private void initViews(){
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loading, this);
		
		// Attaching a listener makes the root clickable, so taps on the overlay are consumed here.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		btnRetry = (Button) view.findViewById(R.id.retryBtn);
		errTv = (TextView) view.findViewById(R.id.errText);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
		ingLayout = (LinearLayout) view.findViewById(R.id.loadLayoutIng);
		errLayout = (LinearLayout) view.findViewById(R.id.loadLayoutErr);
		
		loadingTv = (TextView) view.findViewById(R.id.loadingTv);
		loadingAnimIv = (ImageView) view.findViewById(R.id.loadingAnimIv);
		// loading_new must be an animation-list drawable, because startAnim casts getDrawable() to
		// AnimationDrawable and throws ClassCastException for any other type.
		loadingAnimIv.setImageResource(R.drawable.loading_new);
		startAnim();  
	}
	/** 开启动画 */  
    public void startAnim(){  
        // Reads the drawable again on each call and sets it to loop. If it is already running, it
        // is stopped first, so start() begins it again.
        animationDrawable = (AnimationDrawable) loadingAnimIv.getDrawable();  
        animationDrawable.setOneShot(false);  
        if (animationDrawable.isRunning())  
            stopAnim();  
        animationDrawable.start();  
    }  
  
    /** 结束动画 */  
    private void stopAnim(){  
        if (animationDrawable.isRunning())  
            animationDrawable.stop();  
    }  
	/**
	 * Stops the animation first. On failure, the progress panel is swapped for the error panel
	 * while loadingLayout stays visible, and a null errHint keeps the previous error text. On
	 * success, the whole loadingLayout is hidden and a non-null view is shown.
	 */
	public void setLoadStop(boolean success,View view,String errHint){
		stopAnim();
		if(!success) {
			ingLayout.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
			if(errHint !=null)
				errTv.setText(errHint);
		}
		else{
			loadingLayout.setVisibility(View.GONE);
			if(view !=null)
				view.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 加载停止后的逻辑
	 * */
	public void setLoadStop(boolean success,View dataView,int errHintId){
		
		//数据请求结束的时候一定要调这个方法清空animation
		stopAnim();
		// A zero errHintId means no hint, which skips the resource lookup and keeps the current
		// error text.
		if(!success) {
			ingLayout.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
			if(errHintId !=0)
				errTv.setText(getResources().getString(errHintId));
		}
		else{
			loadingLayout.setVisibility(View.GONE);
			if(dataView !=null)
				dataView.setVisibility(View.VISIBLE);
		}
	}
	public void setLoadStop(boolean success,View dataView,int errHintId,boolean isNoResult){
		stopAnim();
		if(!success) {
			ingLayout.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
			if(errHintId !=0)
				errTv.setText(getResources().getString(errHintId));
		}
		else{
			loadingLayout.setVisibility(View.GONE);
			if(dataView !=null)
				dataView.setVisibility(View.VISIBLE);
		}
		// This step runs on both success and failure and swaps the retry button's background for
		// the noresult drawable.
		if(isNoResult)
			btnRetry.setBackgroundResource(R.drawable.noresult);
	}
	/**
	 * Returns the overlay to its in-progress state after a failure: it restarts the animation,
	 * shows the loading area and the progress panel, and hides the error panel.
	 */
	public void setLoadStrat(){
		startAnim();
		loadingLayout.setVisibility(View.VISIBLE);
		errLayout.setVisibility(View.GONE);
		ingLayout.setVisibility(View.VISIBLE);
	}
	public void setBtnRetry(OnClickListener clickListener){
		// The listener goes on the whole error panel rather than on btnRetry, so a tap anywhere in
		// that panel triggers it.
		errLayout.setOnClickListener(clickListener);
	}
	public void setloadingHintTv(String hint){
		loadingTv.setText(hint);
		
	}
	
	public void setloadingHintTv(int resid){
		loadingTv.setText(getResources().getString(resid));
		
	}
	
}

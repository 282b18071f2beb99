/*
 * Shows a custom-styled confirmation dialog with a title, a prompt and OK and Cancel text buttons.
 * Either button dismisses the dialog and then passes the clicked view to an optional listener,
 * which tells the buttons apart by view id. Title and prompt come from resource ids, or for the
 * prompt also a plain string, with -1 meaning no resource. onCreate runs its steps in a fixed
 * order: views must be looked up before listeners are attached, and the window exists only after
 * setContentView.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelix.R;

public class OKorCancelDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	
	private TextView tv_title;
	private TextView tv_prompt;
	private TextView tv_ok;
	private TextView tv_cancel;
	
	private OKorCancelDialogListener listener;
	
	private int id_title;
	private int id_prompt;
	private String str_prompt;
	
	public OKorCancelDialog(Context context)
	{
		super(context, R.style.style_dialog);
		this.context=context;
		this.listener=null;
		
		// -1 marks an id as absent; setContents checks for it.
		this.id_title=-1;
		this.id_prompt=-1;
		this.str_prompt="";
	}
	
	public OKorCancelDialog(Context context, OKorCancelDialogListener l)
	{
		super(context, R.style.style_dialog);
		this.context=context;
		this.listener=l;
		
		this.id_title=-1;
		this.id_prompt=-1;
		this.str_prompt="";
	}
	
	public OKorCancelDialog(Context context, int theme, int id_dialog_title, int id_dialog_prompt, OKorCancelDialogListener l)
	{
		super(context,theme);
		this.context=context;
		this.listener = l;
		
		this.id_title=id_dialog_title;
		this.id_prompt=id_dialog_prompt;
		this.str_prompt="";
	}
	
	public OKorCancelDialog(Context context, int theme, int id_title, String str_prompt, OKorCancelDialogListener l)
	{
		super(context,theme);
		this.context=context;
		this.listener = l;
		
		this.id_title=id_title;
		this.id_prompt=-1;
		this.str_prompt=str_prompt;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState); 
		setCustomView();
		setContents();
		setListeners();
		setDialogAttributes();
	}  
	   
    private void setCustomView() 
    {	  
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ok_or_cancel, null);
		setContentView(mView);
    }
    
    private void setContents()
    {
		//标题
		tv_title=(TextView)findViewById(R.id.tv_title);
    	// With no title id the placeholder text is shown.
    	if(id_title==-1)
    	{
    		tv_title.setText("title NOT defined");
    	}
    	else
    	{
    		tv_title.setText(id_title);
    	}
    	
		//消息内容
    	tv_prompt=(TextView)findViewById(R.id.tv_prompt);
    	// With no prompt id the stored string is used; constructors without one leave it empty.
    	if(id_prompt==-1)
    	{
    		tv_prompt.setText(str_prompt);
    	}
    	else
    	{
    		tv_prompt.setText(id_prompt);
    	}
		
		//按钮
		tv_ok=(TextView)findViewById(R.id.tv_ok);
		tv_cancel=(TextView)findViewById(R.id.tv_cancel);
    }

    public void setListeners()
    {
    	tv_ok.setOnClickListener(this);
    	tv_cancel.setOnClickListener(this);
    }
    
    /**
     * Dismisses first, then calls back, so the listener runs after the dialog has closed; it can
     * compare v.getId() with R.id.tv_ok or R.id.tv_cancel.
     */
    @Override
    public void onClick(View v)
    {
    	//dialog remove自己
		this.dismiss();
		
    	//回调listener
    	if(listener!=null)
    	{
    		listener.onClick(v);
    	}
    }
    
    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public void setDialogAttributes()
    {
		//获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 0.95 makes the whole dialog window slightly translucent.
		params.alpha = 0.95f;
		// Assigning rather than OR-ing replaces every flag the window had with this single value.
		params.flags = 2;//FLAG_DIM_BEHIND，对话框背后变暗
		params.dimAmount = 0.25f;//设置背景区域的变暗程度
		getWindow().setAttributes(params);
    }
    
    //自定义接口
    public interface OKorCancelDialogListener
    {
        /**
         * Receives whichever button view was clicked.
         */
        void onClick(View v);
    }
}

/*
 * Offers a share chooser with SMS always first and WeChat second, where WeChat appears only if an
 * installed app with package com.tencent.mm handles plain-text ACTION_SEND. The constructor
 * queries PackageManager into mShareAppInfos and fills the parallel arrays mStrings and mImageIds,
 * which MyAdaptor reads by position. showDialog builds the list dialog. The clicked index picks
 * either an SMS compose intent or wechatShare, which sends a webpage message through the WeChat
 * SDK with a thumbnail chosen by the share type.
 */
package com.zalrelix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrelix.R;

import java.util.ArrayList;
import java.util.List;

public class MyShareDialog 
{
	private Context context;

	private AlertDialog.Builder mBuilder;//对话框
	private Drawable[] mImageIds=null;
	private String[] mStrings=null;
	
	private List<AppInfo> mShareAppInfos;
	final AppInfo APP_SMS = new AppInfo("short.message", "short.message");
	/**
	 * Only the package name is compared when looking it up in the installed share list.
	 */
	final AppInfo APP_WEIXIN = new AppInfo("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
	
	private IWXAPI wxApi;
	private String mShareContent;
	private int mShareType;
	
	public MyShareDialog(Context context, int share_type, String share_content)
	{
		this.context=context;
		mShareType=share_type;
		mShareContent=share_content;
		
		// Must run before getShareAppId below, which walks mShareAppInfos.
		mShareAppInfos = getShareAppList();
		
		// The API handle is created and the app id registered here, before any sendReq in
		// wechatShare.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		ArrayList<String> str_list=new ArrayList<String>();
		ArrayList<Drawable> drawable_list=new ArrayList<Drawable>();
		
		str_list.add(context.getResources().getString(R.string.info_sms));//短信
		drawable_list.add(context.getResources().getDrawable(R.drawable.ic_wecare_sms));//短信Drawable
		
		//获取微信的分享ID
		int tmp_appid = getShareAppId(APP_WEIXIN);
		// -1 means no match, leaving SMS as the only entry.
		if(tmp_appid != -1)
		{
			str_list.add(mShareAppInfos.get(tmp_appid).AppName);//"微信"
			drawable_list.add(mShareAppInfos.get(tmp_appid).AppIcon);//微信Drawable
		}
		
		// Both arrays have the same length; index i in each describes row i, which is also the
		// which value the click listener receives.
		mStrings=new String[str_list.size()];
		mImageIds=new Drawable[str_list.size()];
		for(int i=0; i<str_list.size(); i++)
		{
			mStrings[i]=str_list.get(i);
			mImageIds[i]=drawable_list.get(i);
		}
	}
	
  private List<ResolveInfo> getShareApps(Context context) 
  {
      List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
      
      Intent intent = new Intent(Intent.ACTION_SEND, null);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Matches activities that accept ACTION_SEND with plain text; flags 0 adds no extra
      // filtering.
      intent.setType("text/plain");
      PackageManager pManager = context.getPackageManager();
      mApps = pManager.queryIntentActivities(intent, 0);
      
      return mApps;
  }
  
  private List<AppInfo> getShareAppList() 
  {
  	  // Assigns the field itself as well as returning it; the constructor then assigns the same
  	  // list again.
  	  this.mShareAppInfos = new ArrayList<AppInfo>();
  	  
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> resolveInfos = getShareApps(context);
      if (resolveInfos != null) 
      {
          for (ResolveInfo resolveInfo : resolveInfos) 
          {
          	  AppInfo appInfo = new AppInfo();
          	  // One entry per matching activity, so a package with several share activities
          	  // appears several times; getShareAppId returns the first.
          	  appInfo.AppPkgName = resolveInfo.activityInfo.packageName;
          	  appInfo.AppLauncherClassName = resolveInfo.activityInfo.name;
          	  appInfo.AppName = (String)packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo); 
          	  appInfo.AppIcon = resolveInfo.loadIcon(packageManager);
          	  
          	  this.mShareAppInfos.add(appInfo);
          }
          
          return this.mShareAppInfos;
      } 
      else 
      {
          return null;
      }
  }
  
  public void showDialog()
  {
		//标题：应用名+"分享"
  		String str_subject=context.getResources().getString(R.string.app_name)
  				+context.getResources().getString(R.string.info_share);
  		
		//对话框，及其item监听器
		mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(str_subject);
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				// which is the adapter position: 0 is SMS, 1 is WeChat when it was found. Case 2
				// runs the same session share as case 1.
				switch (which)
				{
				case 0://短信
				{
					String str_title=context.getResources().getString(R.string.app_name)
					+context.getResources().getString(R.string.info_share);
					
					// "smsto:" with no number opens the messaging app with the body prefilled and
					// lets the user pick the recipient.
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", str_title+": "+mShareContent);
					context.startActivity(intent);
					break;
				}
				case 1://微信
				{
					String str_title=context.getResources().getString(R.string.app_name)
					+context.getResources().getString(R.string.info_share);
					// Flag 0 sends to a chat session, not the timeline.
					wechatShare(0, str_title, mShareType, mShareContent);
					break;
				}
				case 2:
				{
					String str_title=context.getResources().getString(R.string.app_name)
					+context.getResources().getString(R.string.info_share);
					wechatShare(0, str_title, mShareType, mShareContent);
					break;
				}
				default:
					break;
				}
			}
		};
		
		//ADAPTER
		BaseAdapter adapter=new MyAdaptor();
		//设置并显示
		mBuilder.setAdapter(adapter, listener);
		mBuilder.show();
  }
  
  /**
   * 获取指定应用在分享列表中的位置，未找到时返回-1
   */
  private int getShareAppId(AppInfo appInfo)
  {
  	// Linear scan comparing package names only; the first match wins.
  	for (int i = 0; i < mShareAppInfos.size(); i++) 
  	{
		if (appInfo.AppPkgName.equals(mShareAppInfos.get(i).AppPkgName)) 
		{
			return i;
		}
	}
  	
  	return -1;
  }
  
  /**
   * 发送微信网页分享消息，flag为0时发送到会话，否则发送到朋友圈
   */
  private void wechatShare(int flag, String str_title, int share_type, String str_description)
  {
	//创建微信WebPage消息对象
	WXWebpageObject webpage = new WXWebpageObject();
	webpage.webpageUrl = "www.share-host.example/mobile.html";
	WXMediaMessage msg = new WXMediaMessage(webpage);
	msg.title = str_title;
	msg.description = str_description;
	
	//设置缩略图
	int r_thumb_id=0;
	// Type codes 5, 1 and 15 each get their own icon; any other code falls back to the launcher
	// icon.
	switch(share_type)
	{
	case 5:
		r_thumb_id=R.drawable.ic_wecare_bp;
		break;
	case 1:
		r_thumb_id=R.drawable.ic_wecare_glucose;
		break;
	case 15:
		r_thumb_id=R.drawable.ic_wecare_psa;
		break;
	default:
		r_thumb_id=R.drawable.ic_wecare_launcher;
		break;
	}
	final int WX_THUMB_SIZE = 120;//缩略图尺寸
	Bitmap tmp_bmp = BitmapFactory.decodeResource(context.getResources(), r_thumb_id);
	// Scaled to a 120x120 square whatever the source aspect ratio, and filtered for smoother
	// downscaling.
	Bitmap thumbBmp = Bitmap.createScaledBitmap(tmp_bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
	tmp_bmp.recycle();
	msg.setThumbImage(thumbBmp);
	
	//创建发送消息请求对象
	SendMessageToWX.Req req = new SendMessageToWX.Req();
	// The current time in milliseconds gives each request a distinct transaction tag.
	req.transaction = String.valueOf(System.currentTimeMillis());
	req.message = msg;
	// Example: flag 0 gives WXSceneSession; any other value, such as 1, gives WXSceneTimeline.
	req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	
	//发送消息
	wxApi.sendReq(req);
  }
  
  //定义app class
  public class AppInfo
  {
      public String AppName;
      public String AppPkgName;
      public String AppLauncherClassName;
      public Drawable AppIcon;

      public AppInfo()
      {}

      /**
       * Used for lookup keys only; name and icon stay null.
       */
      public AppInfo(String appPkgName, String appLauncherClassName) 
      {
          AppPkgName = appPkgName;
          AppLauncherClassName = appLauncherClassName;
      }
  }
  
	/** ADAPTER */
	private class MyAdaptor extends BaseAdapter
	{
		public MyAdaptor()
		{
			
		}  
		
	    @Override
		public int getCount()
	    {
		    // Row count follows mStrings, so the list shows one or two rows depending on whether
		    // WeChat was found.
		    return mStrings.length;
	    }  
	    
	    @Override
		public Object getItem(int position)
	    {
	        return mStrings[position];
	    }  
	    
	    @Override
		public long getItemId(int position)
	    {
	        return position;
	    }  
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent)
	    {  
	    	ViewHolder holder = null;
	    	View view=convertView;
	        
	        // Inflates and caches views in a tagged holder only for new rows; recycled rows reuse
	        // the holder.
	        if(view == null) 
	        {
	        	holder = new ViewHolder();
	        	view = View.inflate(context, R.layout.dialog_upright_menu_row, null);
	        	
	        	//LinearLayout
	        	holder.ll_row=(LinearLayout) view.findViewById(R.id.ll_row);
	        	holder.ll_1=(LinearLayout) view.findViewById(R.id.ll_1);
	        	
	        	//ImageView
	        	holder.iv_1 = (ImageView)view.findViewById(R.id.iv_1);
	        	
	        	//TextView
	        	holder.tv_1 = (TextView)view.findViewById(R.id.tv_1);
	        	
	        	view.setTag(holder);
	        } 
	        else 
	        {
	        	holder = (ViewHolder)view.getTag();
	        }  
	        
	        //ImageView Drawable画图设置，如果没有则隐藏左边的图标
	        if(mImageIds!=null && mImageIds[position]!=null)
			{
				holder.iv_1.setImageDrawable(mImageIds[position]);
			}
			else
			{
				holder.iv_1.setVisibility(View.GONE);
			}
			
			holder.tv_1.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_1.setText(mStrings[position]);
			
	        return view;
	    }  
	}
	
	//viewholder方式
	public final class ViewHolder 
	{  
		public LinearLayout ll_row;  
		public LinearLayout ll_1;
		public ImageView iv_1;
		public TextView tv_1;  
	}
}

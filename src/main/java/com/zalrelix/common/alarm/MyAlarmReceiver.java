/*
 * Handles alarm broadcasts. For an intent whose "action" extra is "SET_ALARM", it loads the alarm
 * record named by the "id" extra, posts a notification naming who and what, and passes that record
 * to MyAlarmUtility.setNextAlarm. A "CANCEL_ALARM" action is matched but runs no code. onReceive
 * fills the instance fields that setMsgNotification then reads, so the notification can only be
 * built after those fields are set.
 */
package com.zalrelix.common.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.zalrelix.R;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.util.MyAlarmUtility;

/**
* ALARM的接收者
*/
public class MyAlarmReceiver extends BroadcastReceiver {
	private static String TAG_MyReceiver="MyReceiver";
	private Context context;
	private int r_id;
	private long r_trigger_ts;
	private MedicineAlarmDBHelper mMedicineAlarmDBHelper;
	private MedicineAlarmDB mAlarm;
	private String mContentTitle;
	private String mContentText;

    @Override
    public void onReceive(Context context, Intent intent) {
		// setMsgNotification reads this field rather than the onReceive parameter.
		this.context=context.getApplicationContext();
        
        String r_action=intent.getStringExtra("action");
        r_id = intent.getIntExtra("id", -1);
        r_trigger_ts = intent.getLongExtra("trigger_ts", -1);

        //闹钟
        if (r_action!=null && r_action.equals("SET_ALARM")) {
    		mMedicineAlarmDBHelper=new MedicineAlarmDBHelper(context);
    		mAlarm=mMedicineAlarmDBHelper.readAlarm(r_id);
    		// With no matching record the notification still fires with placeholder text, and the
    		// null mAlarm is still handed to setNextAlarm below.
    		if(mAlarm==null){
    			mContentTitle=context.getResources().getString(R.string.info_alarm_contenttitle);
    			mContentText=context.getResources().getString(R.string.info_alarm_contentempty);
    		}
    		else{
    			mContentTitle=context.getResources().getString(R.string.info_alarm_contenttitle);
    			// For who "A" and what "B" this gives "A, B,  ", keeping the trailing comma and
    			// two spaces.
    			mContentText = mAlarm.getWho()+", "+mAlarm.getWhat()+", "+" ";
    		}
            // 设置通知
            setMsgNotification();

            // 设置下次服药的闹钟
            MyAlarmUtility.setNextAlarm(context, mAlarm);
        }

        //取消闹钟
        if (r_action!=null && r_action.equals("CANCEL_ALARM")) {
        }
    }
    
    //发消息
    private void setMsgNotification() { 
      // 定义Notification的各种属性
      String ns = Context.NOTIFICATION_SERVICE; 
      NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
      // Tapping the notification opens the app's launch activity, clearing any activities above it
      // in its task.
      Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      // The fixed request code together with FLAG_UPDATE_CURRENT makes every alarm reuse one
      // PendingIntent, updating it in place.
      PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 
    		  R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      Resources res = context.getResources();
      // 实例化工具类，并且设置autoCancel
      Notification.Builder builder = new Notification.Builder(context);
      builder.setContentIntent(contentPendingIntent)
        .setSmallIcon(R.drawable.ic_action_alarms)
        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_action_alarms))
        .setTicker(res.getString(R.string.info_alarm_ticker))
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setContentTitle(mContentTitle)
        .setContentText(mContentText);

      Notification mNotification = builder.build();
      // Plain assignment replaces whatever flags the builder set, leaving only FLAG_AUTO_CANCEL.
      mNotification.flags = Notification.FLAG_AUTO_CANCEL;  //点开通知就自动取消
      // 设置默认声音
      mNotification.defaults |= Notification.DEFAULT_SOUND; 
      // Both defaults are ORed in, so the alert both sounds and vibrates.
      mNotification.defaults |= Notification.DEFAULT_VIBRATE; 

      // The fixed id means each new alarm notification replaces the previous one instead of
      // stacking.
      mNotificationManager.notify(R.string.app_name, mNotification);
    }

}

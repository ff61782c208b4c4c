/*
 * Handles JPush broadcasts for the shop app. Registration events are ignored and custom messages
 * are only logged. An arriving notification picks a sound profile, and an opened notification
 * starts the app if no task of its package is running. onReceive dispatches on the intent action:
 * setSound builds a notification style, installs it as JPush's default and can play a bundled
 * beep, while isRun scans running tasks for the package name. The package name is refreshed from
 * Utils on every broadcast before any branch uses it.
 */
package com.zalmevia.shop.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zalmevia.shop.R;
import com.zalmevia.shop.Utils;

import java.util.List;

//自定义
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Holds the player for the most recent beep; each beep creates a new one, and its completion
     * listener releases it once playback ends.
     */
    private MediaPlayer mMediaPlayer;
    private  String MY_PKG_NAME = "com.zalmevia.shop";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        MY_PKG_NAME = Utils.getPackageName(context);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册事件无需处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Log.e("=-----=",String.valueOf(bundle.getString(JPushInterface.EXTRA_MESSAGE)));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e("title==",String.valueOf(title));
            Log.e("content==",String.valueOf(content));
            Log.e("extras==",String.valueOf(extras));
            // Alerts whose text contains 收到用户 get the beep with lights only; every other alert
            // calls setSound(context, true, true, false), which takes the sound-and-vibrate
            // branch.
            if(content.contains("收到用户")){
                setSound(context,false,false,true);
            }else {
                setSound(context,true,true,false);
            }
            System.out.println("收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // When the package already has a task, nothing is launched and the tap is only logged.
            if (isRun(context,MY_PKG_NAME)){
                Log.e("title==","888888888888888");
            }else {
                Log.i("NotificationReceiver", "the app process is dead");
                Intent launch = context.getPackageManager()
                        .getLaunchIntentForPackage(MY_PKG_NAME);
                // NEW_TASK is required because a receiver's Context is not an Activity;
                // RESET_TASK_IF_NEEDED lets the system treat the start like a launcher start of
                // the app's task.
                launch.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);

            }
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * Chooses notification defaults from three flags. money takes priority over the other two:
     * when true, R.raw.beep plays at once and only lights are set, whatever isOpenSound and
     * isOpenVibrate say. Otherwise the two flags select vibrate only, sound only, everything, or
     * lights only.
     */
    public void setSound(Context context,boolean isOpenSound,boolean isOpenVibrate,boolean money) {
        //通知使用自定义的样式
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        if (money){
            mMediaPlayer=MediaPlayer.create(context,R.raw.beep);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mMediaPlayer.start();
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
        }else if (!(isOpenSound)&&(isOpenVibrate)) {
            //只开启 震动
            builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
        } else if ((isOpenSound)&&!(isOpenVibrate)) {
            //只开启 声音
            builder.notificationDefaults = Notification.DEFAULT_SOUND;
        } else if ((isOpenSound)&&(isOpenVibrate)) {
            //开启 声音 & 震动
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE|Notification.DEFAULT_ALL;
        } else {
            //两者都关闭
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS;}

        // Registering the builder as JPush's default means the chosen style applies to
        // notifications JPush builds after this call.
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
    //App是否在运行的任务中
    public boolean isRun(Context context,String MY_PKG_NAME){
        // Looks at up to 100 running tasks and returns true as soon as one has the package as its
        // top or base activity. With no match, or an empty list, it returns false.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mActivityManagers = mActivityManager.getRunningTasks(100);
        boolean isRun=false;

        for (ActivityManager.RunningTaskInfo appProcess : mActivityManagers) {
            if (appProcess.topActivity.getPackageName().equals(MY_PKG_NAME)
                    ||appProcess.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isRun=true;
                Log.i("ActivityService isRun()", appProcess.topActivity.getPackageName()+" info.baseActivity.getPackageName()="+appProcess.baseActivity.getPackageName());

                break;
            }
        }
        Log.i("ActivityService isRun()", MY_PKG_NAME+" 程序  ...isAppRunning......"+isRun);

        return isRun;

    }



}

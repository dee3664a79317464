/*
 * Starts process-wide services once, when the application is created, and keeps a static handle to
 * itself. onCreate stores the instance and then, in order, initialises the key-value store, builds
 * the location service and sets up cloud push. Push setup creates the notification channel,
 * registers with the push service, then registers the vendor and GCM/FCM channels. Registration
 * results go to the log and to setConsoleText.
 */
package com.mideto.appclient;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.mideto.appclient.Model.baidu.LocationService;
import com.mideto.jklj.Model.mmkv.MmkvTools;

import java.lang.ref.WeakReference;

public class NetCloudFrameApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    private static NetCloudFrameApplication application;
    // 全局保存当前的Activity
    public static WeakReference<Activity> CurrentActivity;

    public static NetCloudFrameApplication getInstance() {
        return application;
    }

    // Application创建时加载
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        try {
            //加载记忆化存储系统 可作为代替SharedPreferences的工具
            MmkvTools.getInstance().initMmkv(this);

            //加载百度地图
            locationService = new LocationService(getApplicationContext());

            //加载阿里云推送
            initCloudChannel(this);
        }
        catch (Exception e)
        {
            // The exception is only logged, and the steps after the one that failed are skipped:
            // if the store init throws, locationService stays null and push is never set up.
            Log.e("cuowu", e.toString());
        }


    }

    /**
     * Creates the channel first so notifications for channel id "1" have a target on API 26 and
     * later, and initialises the push factory before fetching its service.
     */
    private void initCloudChannel(Context applicationContext) {
        // 创建notificaitonChannel
        createNotificationChannel();
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // On success, the device id assigned by the push service is logged under the Init
                // tag.
                Log.i(TAG, "init cloudchannel success = " + pushService.getDeviceId());
                setConsoleText ("init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                setConsoleText("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 接入小米推送
        MiPushRegister.register(applicationContext, "XIAOMI_ID", "XIAOMI_KEY");
        // 接入华为推送
        HuaWeiRegister.register(applicationContext);
        // 接入GCM/FCM推送
        GcmRegister.register(applicationContext, "send_id", "application_id");
    }


    private void createNotificationChannel() {
        // 适配8.0新特性进行NotificationChannel的适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(
                    // 通知渠道的id
                    "1",
                    // 用户可以看到的通知渠道的名字
                    "notification channel",
                    NotificationManager.IMPORTANCE_HIGH);
            // 用户可以看到的通知渠道的描述
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            // 设置通知出现时指示灯颜色，前提是设备硬件支持指示灯
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values alternate off and on times in milliseconds, starting with a pause: wait
            // 100, vibrate 200, wait 300, vibrate 400, and so on through nine values.
            notificationChannel.setVibrationPattern(new long[]{
                    100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Creating a channel whose id already exists adds no second one, so running this on
            // each start leaves a single channel "1".
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /*
       控制台输出（空实现）
    */
    public static void setConsoleText(String text) {
    }

    //百度地图
    public LocationService locationService;
    /**
     * log标识
     */
    private static final String TAG = "Init";
    private Handler handler = new Handler(Looper.getMainLooper());

}

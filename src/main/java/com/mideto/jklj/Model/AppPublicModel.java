/*
 * Static helpers shared by screens: one paints the status bar black, the other sends a JSON object
 * as a POST body through one shared OkHttp client and hands the outcome to the caller's callback.
 */
package com.mideto.jklj.Model;

import android.app.Activity;
import android.graphics.Color;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: the status bar colour and JSON posts to the app's web API.
 */
public class AppPublicModel {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    //设置通知栏颜色
    public static void initNoticeColumn(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    //以JSON提交数据，结果交给回调
    public static void PostJsonDataToWebApi(String url, JSONObject data, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(data.toString(), JSON)).build();
        // enqueue returns at once and OkHttp runs the callback on its own background thread, so a
        // callback that updates views must move back to the main thread.
        client.newCall(request).enqueue(callback);
    }
}

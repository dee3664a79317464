/*
 * Sends a door URL taken from the intent, plus the device id, to an open-door service and shows
 * the outcome. The network callback stores a text in logmsg and sends an empty message whose what
 * is IsResponse or Islose. mHandler then closes the dialog, shows a toast and finishes the
 * activity. logmsg is the only state shared between the callback and the handler.
 */
package com.mideto.appclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideto.jklj.Model.AppPublicModel;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class OpenDoorActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;
    private String Url;
    private Boolean isdebug;
    /**
     * These are the message codes: 1 means the server answered code 200, 0 means any failure.
     */
    private Integer IsResponse=1;
    private Integer Islose=0;
    private String logmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door);
        loadingDialog= new LoadingDialog(this);
        loadingDialog.setLoadingText( "正在开锁中..." ).show();
        AppPublicModel.initNoticeColumn(this);

        Intent intent = getIntent();
        Url=intent.getStringExtra("URL");
        // Without the extra, the flag falls back to DEBUG, which is false here, so the release
        // address is used.
        isdebug=intent.getBooleanExtra("isdebug",BuildConfig.DEBUG);

        try
        {
            RequestOnCodeOpenDoor(Url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Closing here also covers the case where the activity goes away before any reply arrives.
        loadingDialog.close();
        super.onDestroy();
    }

    public void RequestOnCodeOpenDoor(String URL) throws Exception {
        String deviceid=Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject data = new JSONObject();
        data.put("URL", URL);
        data.put("MemberDeviceId", deviceid);
        String url="";
        // The flag only chooses between two fixed addresses; the JSON body is the same for both.
        if(isdebug==true) {
            url = "http://203.0.113.10:8085/BB_ClientServices/OrCodeOpenDoor";
        }
        else
        {
            url = "https://app.example/BB_ClientServices/OrCodeOpenDoor";
        }
        try {
        AppPublicModel.PostJsonDataToWebApi(
                url,
                data,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // A transport failure stores the exception text for the toast, then
                        // reports Islose.
                        String err=String.format("操作失败，失败原因：%s",e);
                        Log.e("Error",err);
                        logmsg = e.toString();
                        mHandler.sendEmptyMessage(Islose);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        //返回内容
                        final String html = response.body().string();
                        Log.i("test",html);

                        JsonParser parser = new JsonParser();

                        String iscode;
                        // An answer that is no JSON object with code and msg counts as a failure.
                        try {
                        // For the body {"code":"200","msg":"ok"}, iscode becomes "200". If code or
                        // msg is missing, get returns null and the call on it throws, which lands
                        // in the catch.
                        JsonObject jsonObject = parser.parse(html).getAsJsonObject();

                        iscode = jsonObject.get("code").getAsString();
                        logmsg = jsonObject.get("msg").getAsString();
                        } catch (RuntimeException e) {
                            logmsg = e.toString();
                            mHandler.sendEmptyMessage(Islose);
                            return;
                        }

                        // Only the string "200" counts as success. A numeric 200 also passes,
                        // because getAsString turns it into "200". The body
                        // {"code":"500","msg":"busy"} sends Islose, and the toast shows "busy".
                        if(Objects.equals(iscode, "200"))
                        {
                            mHandler.sendEmptyMessage(IsResponse);
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(Islose);
                        }
                    }
                }
        );
        }
        catch (Exception ex)
        {
            Log.e("ex", ex.getMessage());
        }
    }
    //异步加载数据
    private Handler mHandler = new Handler()
    {
        // The handler was built without a looper argument while the activity was being
        // constructed, so these steps run on that thread, where the dialog and toasts can be
        // touched.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 获取数据成功
            if(msg.what == IsResponse) {
                loadingDialog.close();
                Toast.makeText(OpenDoorActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                OpenDoorActivity.this.finish();
            }
            else if(msg.what == Islose) {
                loadingDialog.close();
                Toast.makeText(OpenDoorActivity.this, String.format("操作失败，原因：%s", logmsg), Toast.LENGTH_SHORT).show();
                OpenDoorActivity.this.finish();
            }
        }
    };
}

/*
 * Uploads a local file to cloud storage through the Qiniu SDK and reports the outcome to the app
 * through local broadcasts. upload starts an asynchronous put and returns a URL built from the key
 * straight away, before the transfer ends. The completion callback later reads the key and hash
 * the server returns, then broadcasts the URL or a failure text under an action picked from the
 * key. getToken builds the upload token from three keys kept in MmkvTools, and callers pass that
 * token into upload.
 */
package com.mideto.jklj.Model.qiNiu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.util.Auth;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class qiNiupload {

    /**
     * Read by the completion callback when it broadcasts; each call to upload replaces it, so a
     * callback still pending uses the context of the latest call.
     */
    private Context qncontext;
    /**
     * Created on the first upload and reused afterwards, so the Configuration built on later calls
     * has no effect.
     */
    private UploadManager uploadManager;
    private String keyname;//上传到七牛云后的文件名称key
    private long uploadFileLength;// 上传文件的总大小
    private String uploadFilePath;// 上传文件的路径
    private String qiniuurl;

    /**
     * The returned string is the URL prefix plus the key the caller passed, or the generated test
     * key. It is computed right after put is issued, so it does not show whether the upload
     * succeeded; the outcome arrives only as a broadcast.
     */
    public String upload(final String keyname, String token, File file, final Context context2) {

        qncontext = context2;
        final long startTime = System.currentTimeMillis();//上传开始时间

        // 设置上传区域
        Configuration config = new Configuration.Builder()
                .connectTimeout(10) // 链接超时10秒
                .responseTimeout(60) // 服务器响应超时60秒
                .zone(FixedZone.zone2) // 这里设置需要上传的区域
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        if (uploadManager == null)
            uploadManager = new UploadManager(config, 3);

        // The true argument turns on content checking; progress is only logged, and no other
        // option is set.
        UploadOptions options = new UploadOptions(null, null, true,//是否校验文件内容
                //进度处理
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        //上传进度显示
                        Log.i("qiniutest", "percent:" + percent);
                    }
                }, null);

        this.keyname = keyname;
        uploadFileLength = file.length();//上传文件的总大小
        long qiniuname = new Date().getTime();

        // An empty key is replaced with "test_" plus the current milliseconds, so a clock reading
        // of 1234 gives "test_1234".
        if (this.keyname.equals(""))//key为空
        {
            this.keyname = "test_" + qiniuname;
            Log.i("test", "七牛云上传文件：" + this.uploadFilePath);
        }
        // The callback may run after upload has returned, and it overwrites keyname with the key
        // the server sends back.
        uploadManager.put(file, this.keyname, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject object) {// 回调函数

                        long finishTime = System.currentTimeMillis();
                        if (info.isOK()) {
                            try {
                                Log.e("zw", object.toString() + info.toString());
                                Log.i("test", "--------------------------------" + "UPTime/ms: " + (finishTime - startTime));
                                // getString throws JSONException when "key" or "hash" is missing,
                                // which sends the flow to the failure broadcast below.
                                String fileKey = object.getString("key");
                                String fileHash = object.getString("hash");
                                Log.i("test", "File Key: " + fileKey);
                                Log.i("test", "File Key: " + fileKey);
                                Log.i("test", "File Hash: " + fileHash);
                                Log.i("test", "X-Via: " + info.xvia);
                                Log.i("fh", "返回数据：" + info.response);

                                Log.i("lj", "图片地址：" + uploadFilePath);

                                qiNiupload.this.keyname = fileKey;
                                Log.i("qiniurl", "七牛云图片地址：" + qiNiupload.this.keyname);

                                // "video" is checked first, so a key such as "videoFile1" is
                                // reported as a video. A key with neither substring gets no
                                // success broadcast at all.
                                if (qiNiupload.this.keyname.contains("video")) {
                                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(qncontext);
                                    Intent intent = new Intent();
                                    intent.setAction("QNVideoCallback");
                                    intent.putExtra("value", "http://media.example/" + qiNiupload.this.keyname);//返回七牛云图片地址
                                    instance.sendBroadcast(intent);
                                } else if (qiNiupload.this.keyname.contains("File")) {
                                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(qncontext);
                                    Intent intent = new Intent();
                                    intent.setAction("QNFileCallback");
                                    intent.putExtra("value", "http://media.example/" + qiNiupload.this.keyname);//返回七牛云图片地址
                                    instance.sendBroadcast(intent);
                                }


                            } catch (JSONException e) {
                                Log.i("error", "报错内容：" + e);
                                if (object != null)
                                    Log.i("error", "报错内容：" + object.toString());
                                //发送失败广播
                                LocalBroadcastManager instance = LocalBroadcastManager.getInstance(qncontext);
                                Intent intent = new Intent();
                                // Failure broadcasts use only two actions: any key without "File"
                                // is reported on QNVideoCallback, with the text "上传失败" in place of
                                // a URL.
                                intent.setAction(key.contains("File") ? "QNFileCallback" : "QNVideoCallback");
                                intent.putExtra("value", "上传失败");
                                instance.sendBroadcast(intent);
                                Log.i("error", "--------------------------------" + "\n" + "上传失败");
                            }
                        } else {
                            // Reached when the server or network reports an error; this branch
                            // sends the same failure broadcast as the JSON error branch.
                            Log.i("test", "Via: " + info.toString());
                            if (object != null)
                                Log.i("test", "jsondata: " + object.toString());
                            //发送失败广播
                            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(qncontext);
                            Intent intent = new Intent();
                            intent.setAction(key.contains("File") ? "QNFileCallback" : "QNVideoCallback");
                            intent.putExtra("value", "上传失败");
                            instance.sendBroadcast(intent);
                            Log.i("error", "--------------------------------" + "\n" + "上传失败");
                        }
                    }
                }, options
        );
        if (this.keyname != null) {
            qiniuurl = "http://media.example/" + this.keyname;
            return qiniuurl;
        } else {
            qiniuurl = "";
            return qiniuurl;
        }

    }

    //获取七牛云token
    public String getToken() {
        //七牛云密钥配置
        String qiniuakey = MmkvTools.getInstance().getAppServerConfigs("QiNiuKey");
        String qiniuskey = MmkvTools.getInstance().getAppServerConfigs("QiNiuSecret");
        String qiniubucket = MmkvTools.getInstance().getAppServerConfigs("QiNiuBucket");
        //最终生成的uptoken
        String uptoken = "";
        // A token is built only when the key, secret and bucket are all non-empty; otherwise the
        // empty string is returned and handed to upload as the token.
        if (!Objects.equals(qiniuakey, "") && !Objects.equals(qiniuskey, "") && !Objects.equals(qiniubucket, "")) {
            Auth auth = Auth.create(qiniuakey, qiniuskey);
            // The token covers the whole bucket and names no single key.
            uptoken = auth.uploadToken(qiniubucket);
        }
        return uptoken;
    }
}

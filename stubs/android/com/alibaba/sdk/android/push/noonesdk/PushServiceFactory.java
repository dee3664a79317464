/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves.
 * A push service is not rebuilt: registration answers through its callback and the device id is
 * one made here.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        final String deviceId = UUID.randomUUID().toString().replace("-", "");
        service = new CloudPushService() {
            @Override
            public void register(Context context, CommonCallback callback) {
                // Succeeds at once, unlike the SDK, which answers only after registering with its
                // servers.
                callback.onSuccess("success");
            }

            @Override
            public String getDeviceId() {
                return deviceId;
            }
        };
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}

/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves.
 * A push service is not rebuilt: registration answers through its callback and the device id is
 * one made here.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    /**
     * Does nothing, unlike the SDK, which registers the vendor's push channel.
     */
    public static void register(Context context, String appId, String appKey) {
    }
}

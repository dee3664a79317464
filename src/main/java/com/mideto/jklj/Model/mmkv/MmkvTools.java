/*
 * Singleton over the MMKV store "AppServerConfigs". initMmkv opens the store and fills any key it
 * lacks from the bundled settings file, and getAppServerConfigs reads the store on each call.
 * initMmkv must run before the first read, because the store is opened only there.
 */
package com.mideto.jklj.Model.mmkv;

import android.content.Context;

import com.mideto.appclient.Entity.AppConfigResponseEntity;
import com.mideto.jklj.Model.GJsonUtils;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app server configs in the MMKV store "AppServerConfigs". Values that are not stored yet
 * come from the settings file appserverconfigs.json shipped in the assets.
 */
public class MmkvTools {
    private static final MmkvTools instance = new MmkvTools();
    private MMKV configs;

    public static MmkvTools getInstance() {
        return instance;
    }

    public void initMmkv(Context context) throws IOException {
        MMKV.initialize(context);
        configs = MMKV.mmkvWithID("AppServerConfigs");
        try (Reader reader = new InputStreamReader(context.getAssets().open("appserverconfigs.json"), StandardCharsets.UTF_8)) {
            AppConfigResponseEntity settings = GJsonUtils.getGson().fromJson(reader, AppConfigResponseEntity.class);
            for (HashMap<String, String> config : settings.configs) {
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    // Only missing keys are written, so a stored value survives later runs of
                    // initMmkv; if two config maps in the file share a key, the first one read is
                    // kept.
                    if (!configs.containsKey(entry.getKey())) configs.encode(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    //读取应用服务器配置，未配置时为""
    public String getAppServerConfigs(String name) {
        return configs.decodeString(name, "");
    }
}

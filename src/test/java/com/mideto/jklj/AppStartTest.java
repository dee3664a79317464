/*
 * Robolectric tests of what the app sets up at start: the Application singleton, notification
 * channel "1", the location service, and the server configs that MmkvTools fills from the settings
 * file.
 */
package com.mideto.jklj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;

import com.mideto.appclient.NetCloudFrameApplication;
import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsStorageLocationAndNotificationChannel() {
        NetCloudFrameApplication app = (NetCloudFrameApplication) RuntimeEnvironment.getApplication();
        assertSame(app, NetCloudFrameApplication.getInstance());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
        assertEquals("https://app.example/BB_ClientServices/", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
        // Expected empty, the default getAppServerConfigs returns for a key with no value.
        assertEquals("", MmkvTools.getInstance().getAppServerConfigs("QiNiuKey"));
        assertNotNull(app.locationService);
    }

    @Test
    public void storedConfigsWinOverTheSettingsFile() throws Exception {
        // Written before initMmkv runs again, so the settings file must not overwrite it.
        MMKV.mmkvWithID("AppServerConfigs").encode("httpBaseUrl", "http://127.0.0.1:9/");
        MmkvTools.getInstance().initMmkv(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:9/", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
        assertEquals("", MmkvTools.getInstance().getAppServerConfigs("NoSuchConfig"));
    }
}

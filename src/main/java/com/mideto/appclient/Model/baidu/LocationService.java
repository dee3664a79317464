/*
 * Holds the Context passed to its constructor in a final field.
 */
package com.mideto.appclient.Model.baidu;

import android.content.Context;

/**
 * Location service of the app; it keeps the application context it is started with.
 */
public class LocationService {
    private final Context context;

    public LocationService(Context context) {
        this.context = context;
    }
}

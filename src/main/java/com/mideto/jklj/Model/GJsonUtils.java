/*
 * Hands out one shared Gson instance; Gson is safe to share across threads.
 */
package com.mideto.jklj.Model;

import com.google.gson.Gson;

/**
 * One Gson instance for the whole app.
 */
public class GJsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}

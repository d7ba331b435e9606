/*
 * Lazily creates one process-wide holder of the application context. The first caller's context
 * decides it, and contexts passed on later calls are ignored.
 */
package com;

import android.content.Context;

public final class AppCache {
    private static AppCache instance;
    public final Context appContext;
    private long expiryTime = Long.MAX_VALUE;

    public ConnectionListener connectionListener;

    private AppCache(Context context) {
        // The application context is kept rather than the given one, so the singleton does not
        // hold on to an activity.
        appContext = context.getApplicationContext();
    }

    public static AppCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppCache(context);
        }
        return instance;
    }
}

/*
 * Keeps one process-wide holder of the application context and its AppResources. init builds it
 * and each later init replaces it; getInstance throws IllegalStateException until init has run.
 */
package com.velrotor.reader.base;

import android.content.Context;

/**
 * Holds the application context and its resources for code that has no context of its own.
 */
public final class ContextHolder {

    private static ContextHolder instance;

    private final Context context;
    private final AppResources appResources;

    private ContextHolder(Context context) {
        this.context = context;
        this.appResources = new AppResources(context);
    }

    public static void init(Context context) {
        // Using getApplicationContext keeps the static field from holding an activity.
        instance = new ContextHolder(context.getApplicationContext());
    }

    public static ContextHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ContextHolder.init has not been called");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return appResources;
    }
}

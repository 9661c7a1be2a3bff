/*
 * Counts the app's started activities through the platform's activity lifecycle callbacks, so any
 * code can ask the single instance whether the app is in the foreground; only onActivityStarted
 * and onActivityStopped change the shared count, and the other callbacks do nothing.
 */
package com.valronor.gmr.ajs.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Singleton activity lifecycle callbacks: the app is in the foreground while one of its
 * activities is started.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    // Number of the app's activities that are started and not yet stopped.
    private int startedActivities;

    public boolean isAppInForeground() {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count passes through 2 rather than 0 and the app never looks backgrounded in between.
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

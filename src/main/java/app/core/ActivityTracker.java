/*
 * Counts started activities to spot when the app first comes to the foreground, and keeps the
 * latest resumed activity. startedCount goes up in onActivityStarted and down in
 * onActivityStopped, so it equals the number of activities now between start and stop.
 * GameSdkApi.upStatic runs each time that count goes from 0 to 1. The resumed activity is mirrored
 * into AppSession's currentActivity, and both references are cleared together.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.sdk.bridge.AppSession;

import com.zaltanex.gamesdk.GameSdkApi;

/**
 * 自定义监控Activity生命周期的类
 */

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {


    /**
     * Example: A starts (1, upStatic runs), B starts (2), A stops (1, no call because this is a
     * decrement), B stops (0), B starts again (1, upStatic runs again).
     */
    public int startedCount = 0;//计数器
    public Activity resumedActivity;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        activity.getLocalClassName();
        //一个显性的Activity  就是一个存在前台的进程  只要只进入一个显性Activity就说明app可以被激活；
        if (startedCount == 1) { //当第一个显性Activity进行的时候调用一次就够了
            // Switching between activities starts the new one before the old one stops, so the
            // count stays at 1 or more and this call is not repeated.
            GameSdkApi.upStatic();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getLocalClassName();
        // Not cleared on pause, so this can point at an activity that is no longer shown; cleared
        // when that activity is destroyed.
        resumedActivity = activity;
        AppSession.getInstance().currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getLocalClassName();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        activity.getLocalClassName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check compares references, so destroying any other activity leaves both references
        // untouched.
        if (resumedActivity == activity) {
            resumedActivity = null;
            AppSession.getInstance().currentActivity = null;
        }
    }
}

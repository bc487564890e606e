/*
 * Watches screen and unlock broadcasts and, once per screen-on cycle, triggers message selection
 * when the device is no longer locked. A screen-off clears unlockHandled, and the first screen-on
 * or user-present event that finds the keyguard dismissed sets it. If app initialization has
 * started, the current time is stored and MiniMessageManager picks a message at once; otherwise a
 * Volley request fetches the time from a server and its listeners carry on.
 */
package com.welbelio.quizdom.trivia.quiz.notification;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.JsonObjectRequest;
import app.core.AppInitializer;
import app.sdk.bridge.PrefsHelper;
import quiz.mini.MiniMessageManager;
import quiz.notification.ErrorIgnoringListener;
import quiz.notification.TimeResponseListener;

import com.welbelio.quizdom.trivia.quiz.GameApplication;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;

/**
 * 锁屏界面广播接收器
 */

public class NotificationMessageReceiver extends BroadcastReceiver {

    public final Context appContext = GameApplication.getAppContext();
    public final PrefsHelper preferenceManager = PrefsHelper.getInstance();
    /**
     * Reset on screen off and kept true until the next one, so the second event of an unlock and
     * any later ones are ignored.
     */
    public boolean unlockHandled;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
            case Intent.ACTION_USER_PRESENT:
                if (!unlockHandled) {
                    KeyguardManager keyManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
                    // 亮屏或者锁屏界面消失时，判断当前屏幕是否在锁屏阻塞状态中
                    if (!keyManager.inKeyguardRestrictedInputMode()) {
                        // A screen-on while still locked leaves the flag false, so the later
                        // USER_PRESENT event can handle the unlock.
                        unlockHandled = true;
                        if (AppInitializer.initStarted) {
                            preferenceManager.setServerTime(System.currentTimeMillis());
                            if (UnityPlayerActivity.instance != null) {
                                preferenceManager.setStartAppTime(System.currentTimeMillis());
                            }
                            MiniMessageManager.getInstance().selectMessage(System.currentTimeMillis());
                        } else {
                            JsonObjectRequest request = new JsonObjectRequest("https://timeserver.example/adv_time/time/getCurrentTime", null,
                                    new TimeResponseListener(this), new ErrorIgnoringListener(this));
                            AppInitializer.getInstance().getVolleyQueue().add(request);
                        }
                    }
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                unlockHandled = false;
                break;
        }
    }
}

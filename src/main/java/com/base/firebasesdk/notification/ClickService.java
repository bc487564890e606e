/*
 * Handles a notification click the same way as ClickReceiver, but as an IntentService, so the work
 * runs on the service's worker thread. It starts the Intent from "clickIntent" and falls back to
 * the app's own launch intent when that start throws. It then reports "firebase_click" for a
 * non-empty "messageId".
 */
package com.base.firebasesdk.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import analytics.event.report.StatsHelper;

/**
 * Notification点击事件处理:
 * 点击上报
 */
public class ClickService extends IntentService {

    /**
     * Replaced on each handled intent and null when the extra is missing.
     */
    public String lastMessageId = "";

    public ClickService() {
        super("ClickService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 实现onHandleIntent抽象方法
    // 该方法内执行经过封装的异步任务（即run（）的作用）
    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            //点击事件
            Intent clickIntent = intent.getParcelableExtra("clickIntent");
            try {
                startActivity(clickIntent);
            } catch (Exception e) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // This second start is not wrapped, so if it throws, onHandleIntent ends before
                // the click report below.
                startActivity(launchIntent);
            }

            // Runs after either launch path succeeds, so a click is still reported when only the
            // fallback launch worked.
            lastMessageId = intent.getStringExtra("messageId");
            if (!TextUtils.isEmpty(lastMessageId)) {
                //统计
                StatsHelper.report(this, lastMessageId
                        , "firebase_click"
                        , "");
            }
        }
    }
}

/*
 * Reports notification dismissal like DeleteReceiver, but from an IntentService worker thread. It
 * reads the lower-case "messageid" extra and sends a "firebase_clear" event only when that id is
 * non-empty, with no logging.
 */
package com.base.firebasesdk.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import analytics.event.report.StatsHelper;

/**
 * Notification被清除事件处理:
 * 删除上报;
 */
public class DeleteService extends IntentService {

    public DeleteService() {
        super("DeleteService");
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
            String messageId = intent.getStringExtra("messageid");
            if (!TextUtils.isEmpty(messageId)) {
                //统计
                StatsHelper.report(this, messageId
                        , "firebase_clear"
                        , "");
            }
        }
    }
}

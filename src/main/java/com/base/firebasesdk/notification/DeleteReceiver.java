/*
 * Reports that a notification was cleared. When the broadcast carries a non-empty "messageid"
 * extra, it sends a "firebase_clear" event for that id via StatsHelper and logs it; any other
 * broadcast is ignored.
 */
package com.base.firebasesdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import analytics.event.report.StatsHelper;

import com.sdk.common.Logger;

/**
 * Notification被清除事件处理;
 * 删除上报;
 */
public class DeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The key is all lower case, unlike the "messageId" read by the click handlers, so the
            // sender must use this exact spelling.
            String messageId = intent.getStringExtra("messageid");
            if (!TextUtils.isEmpty(messageId)) {
                //统计
                StatsHelper.report(context, messageId
                        , "firebase_clear"
                        , "");
                Logger.info("通知栏消息被清除上传27协议");
            }
        }
    }
}

/*
 * Handles a notification click broadcast. It starts the Intent carried in the "clickIntent" extra,
 * then reports a "firebase_click" event through StatsHelper when the "messageId" extra is
 * non-empty; any exception from either step is caught and only logged.
 */
package com.base.firebasesdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import analytics.event.report.StatsHelper;

import com.sdk.common.Logger;

/**
 * Notification点击事件处理;
 * 点击上报;
 */
public class ClickReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every broadcast and becomes null when the extra is absent, so it only ever
     * holds the id of the latest click.
     */
    public String lastMessageId = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                //点击事件
                Intent clickIntent = intent.getParcelableExtra("clickIntent");
                // The report below shares this try block, so if starting the activity throws, the
                // click is never reported.
                context.startActivity(clickIntent);

                lastMessageId = intent.getStringExtra("messageId");
                if (!TextUtils.isEmpty(lastMessageId)) {
                    //统计
                    StatsHelper.report(context, lastMessageId
                            , "firebase_click"
                            , "");
                }
            } catch (Exception e) {
                Logger.error("跳转异常");
            }
        }
    }
}

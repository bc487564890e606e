/*
 * Handles the "com.firebase.STATISTIC" broadcast. For statistic type 9999 it reports an upload for
 * the client app key, stores the current time under "last_protocol28_upload_time", then has
 * StatisticStore upload its own pending key and data. The isHandling flag drops broadcasts that
 * arrive mid-handling, and the finally block clears it even when a step throws.
 */
package com.base.firebasesdk.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.event.report.StatsHelper;

import sdk.base.firebase.ClientInfo;
import sdk.base.firebase.statistic.StatisticStore;

/**
 * 统计上报接收器
 */
public class AlarmStatisticReceiver extends BroadcastReceiver {
    /**
     * Belongs to this receiver instance, so it only guards broadcasts delivered to the same
     * object.
     */
    public volatile boolean isHandling = false;

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        // A broadcast arriving while another is being handled is dropped, not queued.
        if (isHandling) return;
        if (!"com.firebase.STATISTIC".equals(intent.getAction())) return;
        final int type = intent.getIntExtra("key_statistic_type", 0);
        // 0 is the default for a missing extra, so an intent without a type returns here before
        // the flag is set.
        if (type == 0) return;
        isHandling = true;
        try {
            //28协议延迟上传
            if (type == 9999) {
                if (ClientInfo.getAppKey() != null) {
                    StatsHelper.reportUpload(ctx, ClientInfo.getAppKey(), "");
                }
                StatisticStore store = StatisticStore.getInstance(ctx);
                // apply() writes asynchronously, so the timestamp may not be on disk yet when the
                // upload starts.
                store.context.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                        .putLong("last_protocol28_upload_time", System.currentTimeMillis()).apply();
                StatisticStore uploadStore = StatisticStore.getInstance(ctx);
                // The store's own uploadKey and uploadData fields are passed back into its upload
                // method.
                uploadStore.upload(uploadStore.uploadKey, uploadStore.uploadData);
            }
        } catch (Throwable e) {
            // Catching Throwable means a failing report or upload is only printed and does not
            // escape onReceive.
            e.printStackTrace();
        } finally {
            isHandling = false;
        }
    }
}

/*
 * Builds push statistic records and hands them to StatisticStore under their protocol number.
 * Every record starts with the protocol, the current time, the device id and the package name. The
 * caller's fields follow, all joined by "||".
 */
package analytics.event.report;

import android.content.Context;

import app.base.util.device.DeviceInfo;

import sdk.base.firebase.statistic.StatisticStore;

/**
 * The push statistic records: 27 (a notification clicked or cleared) and 28 (the app key upload).
 */
public class StatsHelper {

    public static void report(Context context, String messageId, String event, String extra) {
        // Record shape: 27||time||deviceId||package||messageId||event||extra.
        StatisticStore.getInstance(context).upload("27", record(context, "27", messageId, event, extra));
    }

    public static void reportUpload(Context context, String appKey, String extra) {
        // Record shape: 28||time||deviceId||package||appKey||extra.
        StatisticStore.getInstance(context).upload("28", record(context, "28", appKey, extra));
    }

    private static String record(Context context, String protocol, String... fields) {
        StringBuilder record = new StringBuilder(protocol).append("||").append(System.currentTimeMillis())
                .append("||").append(DeviceInfo.getDeviceId(context)).append("||").append(context.getPackageName());
        for (String field : fields) {
            // Each field gets its own leading separator, so no separator trails the record.
            record.append("||").append(field);
        }
        return record.toString();
    }
}

/*
 * Keeps one process-wide store built on the application context. upload passes each non-empty
 * record to StatisticsManager and parks its key and data in the public fields while the hand-on
 * runs, clearing both once it returns.
 */
package sdk.base.firebase.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.cs.statistic.StatisticsManager;

/**
 * Hands the push statistic records on to StatisticsManager; a record whose hand-on failed stays in
 * uploadKey/uploadData for the next delayed upload.
 */
public class StatisticStore {
    private static StatisticStore instance;
    public final Context context;
    public String uploadKey;
    public String uploadData;

    private StatisticStore(Context context) {
        // The application context is kept so the singleton does not hold on to whatever activity
        // was passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized StatisticStore getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticStore(context);
        }
        return instance;
    }

    public synchronized void upload(String key, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        uploadKey = key;
        uploadData = data;
        StatisticsManager.getInstance(context).upLoadStaticData(data);
        uploadKey = null;
        uploadData = null;
    }
}

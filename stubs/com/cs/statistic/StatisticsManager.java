package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the vendor statistics SDK (its server is not rebuilt): each record is written as one
 * log line under the tag "StatisticsManager" and kept in {@link #records}.
 */
public class StatisticsManager {
    public static final List<String> records = new ArrayList<>();
    private static StatisticsManager instance;

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void upLoadStaticData(String data) {
        synchronized (records) {
            records.add(data);
        }
        Log.i("StatisticsManager", data);
    }

    /** A random id made once and kept in this stand-in's own preferences. */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("statistics_manager", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    /** No Play services here: there is no advertising id. */
    public static String getGoogleAdID(Context context) {
        return "";
    }
}

/*
 * Stores and reads string settings through the content resolver of GameSdkApi.sContext, which must
 * be set before either call; put inserts one key-value pair and get reads it back by key.
 */
package com.zaltanex.gamesdk.common.pref;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltanex.gamesdk.GameSdkApi;

/**
 * The SDK's string settings, kept through ConfigProvider.
 */
public class Pref {

    public static void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        GameSdkApi.sContext.getContentResolver().insert(ConfigProvider.URI_DATA_STR, values);
    }

    /**
     * The value of key, "" when it is not set.
     */
    public static String get(String key) {
        // The key is passed as the selection string, and the value is read from the first column
        // of the first row.
        Cursor cursor = GameSdkApi.sContext.getContentResolver().query(ConfigProvider.URI_DATA_STR, null, key, null, "");
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}

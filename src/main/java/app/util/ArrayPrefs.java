/*
 * Stores a string array in SharedPreferences as one entry per element under key_0, key_1 and so
 * on, plus key_COUNT holding the length. Writes go through a single editor created at construction
 * and reach storage only when commit is called, so several putStringArray calls can be batched
 * into one commit.
 */
package app.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences helper class. Add support to write ordered Array.
 */
public final class ArrayPrefs {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public ArrayPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public final String countKey(String key) {
        String k = key + "_" + "COUNT";
        if (TextUtils.isEmpty(k)) {
            throw new IllegalArgumentException("Key must not be null or empty");
        }
        return k;
    }

    public final String indexedKey(String key, int i) {
        String k = key + "_" + i;
        if (TextUtils.isEmpty(k)) {
            throw new IllegalArgumentException("Key must not be null or empty");
        }
        return k;
    }

    public boolean commit() {
        // Returns false without an editor; otherwise commit writes synchronously and reports
        // success.
        return editor != null && editor.commit();
    }

    public String[] getStringArray(String key, String[] defValue) {
        // A missing count reads as -1 and selects defValue; a stored count of 0 gives an empty
        // array instead.
        int count = prefs.getInt(countKey(key), -1);
        String[] hit = defValue;
        if (count >= 0) {
            hit = new String[count];
            for (int i = 0; i < count; i++) {
                // An element absent from storage comes back as null.
                hit[i] = prefs.getString(indexedKey(key, i), null);
            }
        }
        // defValue is returned when no array is stored.
        return hit;
    }

    public ArrayPrefs putStringArray(String key, String[] value) {
        // Writing a shorter array leaves older higher-indexed entries stored, but they are not
        // read, because the count bounds the read loop.
        for (int i = 0, l = value.length; i < l; i++) {
            editor.putString(indexedKey(key, i), value[i]);
        }
        // For example, key "ids" with {"a","b"} writes ids_0=a, ids_1=b and ids_COUNT=2.
        editor.putInt(countKey(key), value.length);
        return this;
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}

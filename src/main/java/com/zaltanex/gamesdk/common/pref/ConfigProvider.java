/*
 * Exposes a string key-value store, kept in a private SharedPreferences file, through the
 * ContentProvider interface so that other components can read and write it by URI. onCreate
 * derives the file name, the authority and the data URI from the package name and registers the
 * single path. Query, insert, update and delete act only on URIs the matcher maps to CODE_STR.
 * Reads return a one-row cursor whose only column is named after the requested key, and writes
 * copy every ContentValues entry as a string and commit synchronously.
 */
package com.zaltanex.gamesdk.common.pref;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.base.util.device.DeviceInfo;

import com.zaltanex.gamesdk.PrintLog;

import java.util.Map;

public class ConfigProvider extends ContentProvider {

    /**
     * Holds a default until onCreate replaces it with the package-based authority. Because it is
     * static, every instance in the process shares the value.
     */
    public static String AUTHORITY = "com.zaltanex.gamesdk.metadata.provider";
    public static final String PATH = "data";
    public static final int CODE_STR = 0x102;

    /**
     * Built from the default authority when the class loads, then rebuilt in onCreate once
     * AUTHORITY has changed.
     */
    public static Uri URI_DATA_STR = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    /**
     * The matcher starts empty and only onCreate adds the route, so before that every match yields
     * NO_MATCH and all operations fall through to null or 0.
     */
    public static UriMatcher SURIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Stays null until onCreate sets it to the package name plus ".config". It names the
     * preferences file that every operation opens.
     */
    public static String TAG;

    /**
     * The column names and the row values must have the same length, because addRow takes exactly
     * one value per column.
     */
    private MatrixCursor combinCursor(String[] arr, Object[] obj) {
        MatrixCursor cursor = new MatrixCursor(arr);
        cursor.addRow(obj);
        return cursor;
    }

    /**
     * The selection is the preference key, and its stored string fills the single cell. Appending
     * "" turns a null default into the text "null", so a missing key read with a null default
     * returns "null". Any exception is swallowed and the method returns null, as it does for a URI
     * that does not match.
     */
    private Cursor queryCursorBySelection(Uri uri, String selection, String defaultValue) {
        SharedPreferences pref = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        try {
            switch (SURIMATCHER.match(uri)) {
                case CODE_STR:
                    return combinCursor(new String[] { selection },
                            new String[] { pref.getString(selection, defaultValue + "") });
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * store the ContentValues in the sharedpreference
     */
    private void updateContentValues(Uri uri, ContentValues values) {
        SharedPreferences pref = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The URI is matched once per entry, and entries under a non-matching URI are skipped.
        // Every value must be a String, because any other type makes the cast throw.
        for (Map.Entry<String, Object> s : values.valueSet()) {
            switch (SURIMATCHER.match(uri)) {
                case CODE_STR:
                    PrintLog.d("put SharedPreferences : key = " + s.getKey() + " -> value : " + (String) s.getValue());
                    editor.putString(s.getKey(), (String) s.getValue());
                    break;

            }

        }
        // commit writes synchronously, so a query that follows sees the new value.
        editor.commit();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A key is removed only when a selection is given and the URI matches. The count returned
        // is always 0, even after a removal.
        if (uri == null || selection == null) {
            return 0;
        }
        switch (SURIMATCHER.match(uri)) {
            case CODE_STR:
                SharedPreferences pref = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =pref.edit();
                editor.remove(selection);
                editor.commit();
                break;

        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            return null;
        }
        updateContentValues(uri, values);
        return null;
    }

    @Override
    public boolean onCreate() {
        // TAG and AUTHORITY must be set before addURI, so that the route and the preferences file
        // both use the package name. URI_DATA_STR is rebuilt after that because the static
        // initializer used the default authority.
        TAG = DeviceInfo.getPackageName(getContext()) + ".config";
        AUTHORITY = DeviceInfo.getPackageName(getContext()) + ".metadata.provider";
        SURIMATCHER.addURI(AUTHORITY, PATH, CODE_STR);
        PrintLog.d(URI_DATA_STR.toString());
        URI_DATA_STR = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH);
        PrintLog.d(URI_DATA_STR.toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A selection is required as the key. The sortOrder argument is reused as the default
        // value, and projection and selectionArgs are ignored.
        if (uri != null && selection != null) {
            return queryCursorBySelection(uri, selection, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Works the same way as insert and ignores selection; the returned count is always 0.
        if (uri == null || values == null) {
            return 0;
        }
        updateContentValues(uri, values);
        return 0;
    }
}

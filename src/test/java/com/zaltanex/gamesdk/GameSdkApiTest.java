/*
 * Checks that ConfigProvider keeps string values by key. An insert through the content resolver
 * lands in the app's "<package>.config" shared preferences, and an update replaces it. After a
 * delete, a query falls back to the caller's default; the app field comes from StartTestBase.
 */
package com.zaltanex.gamesdk;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.welbelio.quizdom.trivia.quiz.StartTestBase;
import com.zaltanex.gamesdk.common.pref.ConfigProvider;
import org.junit.Test;
import org.robolectric.Robolectric;

/** On the start area's fresh app start (local A/B server). */
public class GameSdkApiTest extends StartTestBase {

    @Test
    public void configProviderKeepsStringsUnderTheirKeys() {
        // The provider has to be registered under this authority first, or the resolver calls
        // below would reach no provider.
        Robolectric.setupContentProvider(ConfigProvider.class, app.getPackageName() + ".metadata.provider");
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("k", "v1");
        resolver.insert(ConfigProvider.URI_DATA_STR, values);
        assertEquals("v1", app.getSharedPreferences(app.getPackageName() + ".config", Context.MODE_PRIVATE).getString("k", null));
        values.put("k", "v2");
        resolver.update(ConfigProvider.URI_DATA_STR, values, null, null);
        assertEquals("v2", query(resolver, "k"));
        resolver.delete(ConfigProvider.URI_DATA_STR, "k", null);
        assertEquals("default", query(resolver, "k"));
    }

    private static String query(ContentResolver resolver, String key) {
        // The key goes in as the selection and the fallback "default" as the sort order; the
        // answer is the first column of the first row.
        try (Cursor cursor = resolver.query(ConfigProvider.URI_DATA_STR, null, key, null, "default")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}

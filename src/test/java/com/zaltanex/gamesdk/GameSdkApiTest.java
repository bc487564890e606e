package com.zaltanex.gamesdk;


import static org.junit.Assert.*;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import c.g.m;
import com.cs.statistic.StatisticsManager;
import com.zaltanex.gamesdk.common.pref.ConfigProvider;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.facebook.FacebookSdkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSdkApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initKeepsTheContextAndSetsUpFacebook() {
        FacebookSdkManager.sCallbackManager = null;
        GameSdkApi.init(app);
        assertSame(app, GameSdkApi.sContext);
        assertSame(app, m.a());
        assertNotNull(FacebookSdkManager.sCallbackManager);
    }

    @Test
    public void upStaticUploadsTheActivationRecordOnlyAfterInit() throws Exception {
        synchronized (StatisticsManager.records) {
            StatisticsManager.records.clear();
        }
        GameSdkApi.sContext = null;
        GameSdkApi.upStatic();
        Thread.sleep(100);
        assertFalse(activationRecorded());
        GameSdkApi.init(app);
        GameSdkApi.upStatic();
        LocalServer.until(GameSdkApiTest::activationRecorded);
    }

    private static boolean activationRecorded() {
        synchronized (StatisticsManager.records) {
            return StatisticsManager.records.stream().anyMatch(record -> record.startsWith("59||"));
        }
    }

    @Test
    public void configProviderAndPrefKeepStringsUnderTheirKeys() {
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

        GameSdkApi.sContext = app;
        assertEquals("", Pref.get("absent"));
        Pref.put("p", "1");
        assertEquals("1", Pref.get("p"));
    }

    private static String query(ContentResolver resolver, String key) {
        try (Cursor cursor = resolver.query(ConfigProvider.URI_DATA_STR, null, key, null, "default")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}

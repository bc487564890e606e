/*
 * Sets up each test with a loopback MockWebServer, an OkHttp client that redirects every call to
 * it, a fixed US locale and a newly created helper, and afterwards restores the locale and stops
 * the server. The helper methods queue answers, take recorded requests and switch the emulated
 * network on and off.
 */
package app.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.model.AppConfig;
import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh, set-up GDPR helper whose requests reach a local server standing in for the consent server. */
@RunWith(RobolectricTestRunner.class)
public abstract class GdprServerTest {

    public static final String OK = "{\"status\":\"success\",\"message\":\"ok\"}";
    public final MockWebServer server = new MockWebServer();
    public final Locale locale = Locale.getDefault();
    public Application app;
    public GdprHelperImpl helper;
    public ConnectivityManager cm;
    public NetworkInfo network;

    @Before
    public void startServerAndHelper() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The interceptor keeps each request's path and query but swaps its scheme, host and port,
        // so calls to the helper's own hosts land on the local server.
        HttpClient.okHttpClient = new OkHttpClient.Builder().addInterceptor(c -> c.proceed(c.request().newBuilder()
                .url(c.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build())
                .build())).build();
        // The default locale is process-wide, so the original is saved in a field and restored in
        // stopServer.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network present at start is kept so that setOnline(true) can bring it back.
        network = cm.getActiveNetworkInfo();
        newHelper();
    }

    @After
    public void stopServer() throws Exception {
        Locale.setDefault(locale);
        server.shutdown();
    }

    public void newHelper() {
        // Clearing the static instance makes getHelper build a new helper, so no state carries
        // over between tests.
        GdprHelperImpl.instance = null;
        helper = GdprHelperImpl.getHelper();
        helper.setup(app, new AppConfig().setCid(7), "key", "secret");
    }

    public SharedPreferences prefs() {
        return app.getSharedPreferences("gdpr_help_pref", Context.MODE_PRIVATE);
    }

    public void setOnline(boolean online) {
        // A null active network is how the emulated device appears offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    public void reply(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    public RecordedRequest request() throws InterruptedException {
        // Waits up to five seconds and fails the test instead of returning null when no request
        // arrived.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }
}

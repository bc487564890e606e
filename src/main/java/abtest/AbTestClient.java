/*
 * Holds an HttpAdapter built on the application context, plus a static field for one shared
 * client.
 */
package abtest;

import android.content.Context;

import com.cs.utils.net.HttpAdapter;

/**
 * The one HTTP client of the A/B requests.
 */
public class AbTestClient {
    public static AbTestClient instance;
    public HttpAdapter httpAdapter;

    public AbTestClient(Context context) {
        httpAdapter = new HttpAdapter(context.getApplicationContext());
    }
}

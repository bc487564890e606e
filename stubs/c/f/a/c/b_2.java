package c.f.a.c;

import android.content.Intent;

/**
 * Stand-in for the vendor keep-alive daemon client: it takes the intents the daemon receiver and
 * service hand on; the process daemon itself is not rebuilt.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public void f(Intent intent) {
    }
}

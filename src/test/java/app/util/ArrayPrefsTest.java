/*
 * Stores string arrays in SharedPreferences together with an element count. Writing a shorter
 * array over a longer one must read back only up to the new count, even if the old elements are
 * still stored.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrayPrefsTest {

    @Test
    public void anArrayReadsBackUpToItsCountAfterCommit() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("array_prefs_test", Context.MODE_PRIVATE);
        ArrayPrefs prefs = new ArrayPrefs(sp);
        String[] none = new String[0];
        // A missing key returns the caller's own default instance, not a copy.
        assertSame(none, prefs.getStringArray("a", none));
        assertTrue(prefs.putStringArray("a", new String[] {"x", "y", "z"}).commit());
        assertTrue(prefs.putStringArray("a", new String[] {"p"}).commit());
        // Reading through a fresh ArrayPrefs proves the value was persisted rather than held in
        // the first object. Only "p" comes back, not "p", "y", "z".
        assertArrayEquals(new String[] {"p"}, new ArrayPrefs(sp).getStringArray("a", null));
    }
}

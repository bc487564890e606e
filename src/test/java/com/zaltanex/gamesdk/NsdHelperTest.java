/*
 * Tests NsdHelper with Robolectric: a generated QR bitmap must decode back with ZXing, smart login
 * follows the Facebook app settings fetched for the app id, and the device info JSON carries the
 * build model. It also checks that the static registrations map loses its entry once a
 * registration is withdrawn, renamed or refused. Because that map is static it is cleared before
 * each test, and the Facebook SDK is initialized so its app id and settings can be read.
 */
package com.zaltanex.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import app.nsd.NsdHelper;
import app.nsd.NsdRegistrationListener;
import com.facebook.FacebookSdk;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.SmartLoginOption;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.EnumSet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NsdHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FacebookSdk.sdkInitialize(app);
        NsdHelper.registrations.clear();
    }

    @Test
    public void qrCodeDecodesBackToItsData() throws Exception {
        Bitmap bitmap = NsdHelper.createQrCode("game:1234");
        // The bitmap is 200 by 200; its ARGB pixels are copied row by row (stride 200) into the
        // luminance source that the reader decodes.
        assertEquals(200, bitmap.getWidth());
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("game:1234", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void smartLoginFollowsTheAppSettingsAndDeviceInfoNamesTheDevice() throws Exception {
        // With no settings cached for the app id the flag reads false; adding settings with
        // Enabled under that id turns it true.
        FetchedAppSettingsManager.settings.clear();
        assertFalse(NsdHelper.isSmartLoginEnabled());
        FetchedAppSettingsManager.settings.put(FacebookSdk.getApplicationId(), new FetchedAppSettings(EnumSet.of(SmartLoginOption.Enabled)));
        assertTrue(NsdHelper.isSmartLoginEnabled());
        assertEquals(Build.MODEL, new JSONObject(NsdHelper.deviceInfoJson()).getString("model"));
    }

    @Test
    public void registrationsAreWithdrawnOnUnregisterRenameOrFailure() {
        NsdManager nsd = (NsdManager) app.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("game");
        info.setServiceType("_game._tcp");
        info.setPort(4000);
        register(nsd, info, "game", NsdManager.PROTOCOL_DNS_SD);
        assertTrue(NsdHelper.registrations.containsKey("key"));
        // Unregistering by key must both drop the map entry and make NsdManager forget the
        // listener.
        NsdHelper.unregisterService("key");
        assertNull(shadowOf(nsd).getRegistrationListener(info));
        assertTrue(NsdHelper.registrations.isEmpty());

        // registered under another name than asked for
        register(nsd, info, "asked", NsdManager.PROTOCOL_DNS_SD);
        // The listener expects "asked" but the service comes back as "game", and that mismatch is
        // expected to unregister it and drop its entry.
        assertNull(shadowOf(nsd).getRegistrationListener(info));
        assertTrue(NsdHelper.registrations.isEmpty());

        // refused: the listener is unknown to NsdManager, the entry still goes
        register(nsd, info, "game", 0);
        // Protocol 0 is not DNS-SD, so registration fails and only the map entry is left to
        // remove.
        assertTrue(NsdHelper.registrations.isEmpty());
    }

    private static void register(NsdManager nsd, NsdServiceInfo info, String name, int protocol) {
        NsdRegistrationListener listener = new NsdRegistrationListener(name, "key");
        // The entry goes in before registering so the callbacks can find and remove it under
        // "key"; idling the main looper delivers those callbacks before returning.
        NsdHelper.registrations.put("key", listener);
        nsd.registerService(info, protocol, listener);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Static helpers that encode text as a QR code bitmap with ZXing, check the Facebook smart login
 * option, and build a small device info JSON. They also unregister NSD services tracked in a
 * shared static map keyed by registration key. NsdRegistrationListener calls unregisterService
 * when a registration fails or comes back under another name. A service can be unregistered here
 * only if its listener was put into registrations under its key.
 */
package app.nsd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.SmartLoginOption;
import com.facebook.internal.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NsdHelper {

  /**
   * Maps each registration key to the listener used to register it. unregisterService removes
   * entries, and an unknown key does nothing.
   */
  public static HashMap<String, android.net.nsd.NsdManager.RegistrationListener> registrations =
          new HashMap<>();

  /**
   * Returns null if ZXing cannot encode the data.
   */
  public static Bitmap createQrCode(String data) {
    try {
      // generate a 200x200 QR code bitmap
      Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
      hints.put(EncodeHintType.MARGIN, 2);
      MultiFormatWriter writer = new MultiFormatWriter();
      // The requested size is 200 by 200, with a quiet-zone margin of 2 modules taken from the
      // hints.
      BitMatrix bm = writer.encode(data, BarcodeFormat.QR_CODE, 200, 200, hints);
      int h = bm.getHeight();
      int w = bm.getWidth();
      int[] pixels = new int[h * w];
      for (int yIdx = 0; yIdx < h; yIdx++) {
        for (int xIdx = 0; xIdx < w; xIdx++) {
          // Row-major layout: with w = 200, the module at x = 5, y = 3 lands at index 3 * 200 + 5
          // = 605.
          pixels[yIdx * w + xIdx] = bm.get(xIdx, yIdx) ? Color.BLACK : Color.WHITE;
        }
      }
      Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      // The stride w matches the row-major layout built above.
      result.setPixels(pixels, 0, w, 0, 0, w, h);
      return result;
    } catch (WriterException e) {
      return null;
    }
  }

  public static boolean isSmartLoginEnabled() {
    // True only when the smart login options stored for the current Facebook app id include
    // Enabled.
    return FetchedAppSettingsManager.getAppSettingsWithoutQuery(FacebookSdk.getApplicationId()).getSmartLoginOptions()
            .contains(SmartLoginOption.Enabled);
  }

  public static String deviceInfoJson() {
    JSONObject deviceInfo = new JSONObject();
    // A JSONException is ignored, so the result holds whatever keys were added, at minimum "{}".
    try {
      deviceInfo.put("device", Build.DEVICE);
      deviceInfo.put("model", Build.MODEL);
    } catch (JSONException ex) {
    }
    return deviceInfo.toString();
  }

  public static void unregisterService(String registrationKey) {
    android.net.nsd.NsdManager.RegistrationListener listener = registrations.get(registrationKey);
    if (listener != null) {
      NsdManager nsdManager = (NsdManager) FacebookSdk.getApplicationContext().getSystemService(Context.NSD_SERVICE);
      try {
        nsdManager.unregisterService(listener);
      } catch (IllegalArgumentException ex) {
        Utility.logd("c.g.g0.a.b", ex);
      }
      registrations.remove(registrationKey);
    }
  }
}

/*
 * Decodes Base64 text with default flags into a string, using the platform charset captured once
 * at class load.
 */
package pay.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Decoder {
    public static final Charset defaultCharset = Charset.defaultCharset();

    public static String decodeBase64(String str) {
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        return new String(data, defaultCharset);
    }

}

/*
 * Decrypts Base64 text with DES under the shared static key and returns the UTF-8 plaintext.
 * DESKeySpec needs at least 8 key bytes, and a bad key, input or padding reaches the caller as an
 * exception.
 */
package abtest.config;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts an encrypted A/B answer: Base64, then DES with {@link #key}.
 */
public class AbTestCrypto {
    public static String key = "";

    public static String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
    }
}

/*
 * Loads four account settings from a raw JSON resource into a static array. loadConfig must
 * succeed before getClientId, which otherwise throws. readStream turns the resource stream into
 * the string that the JSON parser reads.
 */
package payapi.core;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {

    // client id, client secret, signature key, secret key
    public static String[] configValues = new String[4];

    /**
     * True only after all four values are stored. A failed load leaves both the earlier values and
     * this flag unchanged.
     */
    public static boolean loaded;

    /**
     * Throws IllegalArgumentException until loadConfig has completed once. After that it returns
     * slot 0.
     */
    public static String getClientId() {
        if (loaded == false) {
            throw new IllegalArgumentException("the context have not init");
        }
        return configValues[0];
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
     * charset. Both streams are closed on every path, and errors while closing are ignored.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = null;
        try {
            byte[] buffer = new byte[1024];
            bo = new ByteArrayOutputStream();
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                bo.write(buffer, 0, len);
            }
            bo.flush();
            return bo.toString();
        } catch (IOException e) {
            // an unreadable stream yields an empty string
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }

            try {
                if (bo != null)
                    bo.close();
            } catch (IOException e) {
            }
        }
        return "";
    }

    /**
     * The flag picks cs_account_state_config or cs_account_config from res/raw. An unknown name
     * gives id 0, and opening it throws NotFoundException, which is rethrown as
     * IllegalArgumentException.
     */
    public static void loadConfig(Context context, boolean isaccountState) {

        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        }

        int resourceId = 0;
        try {
            if (isaccountState) {
                resourceId = context.getResources().getIdentifier("cs_account_state_config", "raw", context.getPackageName());
            } else {
                resourceId = context.getResources().getIdentifier("cs_account_config", "raw", context.getPackageName());

            }
            InputStream in = context.getResources().openRawResource(resourceId);
            String configjson = readStream(in);
            JSONObject jsonObject = new JSONObject(configjson);
            // optString stores an empty string for any missing key, so loading still succeeds when
            // keys are absent.
            configValues[0] = jsonObject.optString("cs_account_client_id");
            configValues[1] = jsonObject.optString("cs_account_client_secret");
            configValues[2] = jsonObject.optString("cs_account_signature_key");
            configValues[3] = jsonObject.optString("cs_account_secret_key");
            loaded = true;
        } catch (Resources.NotFoundException nnfe) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");
        } catch (JSONException jseon) {
            throw new IllegalArgumentException(jseon.getMessage() + " check your res/raw/config.json ");
        }

    }

}

/*
 * Builds one JSON object of device id, package, app version, country, language, phone model and OS
 * release, then returns it as UTF-8 bytes in Base64.
 */
package com.zaltanex.gamesdk.common.common;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import app.base.util.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The device facts sent with the events, as Base64 of a JSON object.
 */
public class DeviceBase64 {

    public static String base64(Context context) {
        JSONObject json = new JSONObject();
        // A JSONException stops the puts early, and the keys already added are still encoded.
        try {
            json.put("did", DeviceInfo.getDeviceId(context));
            json.put("package", DeviceInfo.getPackageName(context));
            json.put("app_version_number", DeviceInfo.getAppVersion(context));
            json.put("country", DeviceInfo.getCountry(context));
            json.put("lang", DeviceInfo.getLanguage(context));
            json.put("phone_model", Build.MODEL);
            json.put("system_version_name", Build.VERSION.RELEASE);
        } catch (JSONException e) {
        }
        // NO_WRAP keeps the result on one line so it can travel as a single value.
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

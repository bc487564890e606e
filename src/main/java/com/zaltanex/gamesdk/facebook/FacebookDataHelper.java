/*
 * Stores and fetches per-user game data as Graph API objects under the path format in PATH, keyed
 * locally by the title followed by the open id. An object id is resolved first from the Pref
 * cache, then by listing existing objects over the network, and finally, when content is supplied,
 * by creating a new object. Every id found is cached with Pref.put. Saving either stops after
 * creation, since the new object already holds the content, or posts the content to the resolved
 * id. Every Graph call uses executeAndWait, so these methods block the calling thread.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataHelper {
    public static final String TAG = "FacebookDataId";
    public static final String PATH = "me/objects/fungamesdk:%s";
    public static final String OBJECT_PARAM = "object";
    /**
     * Creation returns this marker instead of the object id, so callers can tell that the content
     * has already been written.
     */
    public static final String FACEBOOK_DATA_CREATE_SUCCESS = "facebook_data_create_success";

    /**
     * get or create a facebook data id
     */
    public static String getOrCreateFacebookDataId(String title, String openid, Bundle bundle) {
        // The lookup order is cache, then network, then creation, and the first non-empty result
        // wins.
        String responseStr = getFacebookDataIdFromCash(title, openid);
        if (!TextUtils.isEmpty(responseStr)) {
            return responseStr;
        }

        responseStr = getFacebookDataIdFromNet(title, openid);
        if (!TextUtils.isEmpty(responseStr)) {
            return responseStr;
        }
        // A null bundle means lookup only, and no object is created.
        if (bundle != null) {
            responseStr = createFacebookDataId(title, openid, bundle);
            if (!TextUtils.isEmpty(responseStr)) {
                return responseStr;
            }
        }
        // An empty string marks failure at every stage.
        return "";
    }

    /**
     * get facebook data id from facebook net
     */
    public static String getFacebookDataIdFromNet(String title, String openid) {
        try {
            String path = String.format(PATH, title);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, null, HttpMethod.GET);
            GraphResponse response = request.executeAndWait();
            PrintLog.e(TAG, "getFacebookDataIdFromNet = " + response);
            // Takes the id of the first object in the "data" array. A missing array, object or id
            // throws, and the catch turns that into "". The cache key is title plus openid, so
            // "save1" and "abc" become "save1abc".
            String getStr = response.getJSONObject().optJSONArray("data").optJSONObject(0).getString("id");
            if (!TextUtils.isEmpty(getStr)) {
                Pref.put(title + openid, getStr);
            }
            PrintLog.d(TAG, "getFacebookDataIdFromNet = " + getStr);
            return getStr;

        } catch (Exception e) {
        }

        return "";

    }

    /**
     * get facebook data id from sharedpreference cash
     */
    public static String getFacebookDataIdFromCash(String title, String openid) {
        // Uses the same title-plus-openid key that the network and create paths write.
        String getStr = Pref.get(title + openid);
        PrintLog.d(TAG, "getFacebookDataIdFromCash = " + getStr);
        return getStr;
    }

    /**
     * create a new facebook object, cache its id and return FACEBOOK_DATA_CREATE_SUCCESS
     */
    public static String createFacebookDataId(String title, String openid, Bundle bundle) {
        try {
            String path = String.format(PATH, title);

            Bundle postBundle = new Bundle();
            postBundle.putString(OBJECT_PARAM, bundle.toString());

            // The caller's bundle carries the JSON content under OBJECT_PARAM.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, bundle, HttpMethod.POST);
            GraphResponse response = request.executeAndWait();
            PrintLog.e(TAG, "createFacebookDataId = " + response);
            String idStr = response.getJSONObject().getString("id");
            if (!TextUtils.isEmpty(idStr)) {
                // save the face book object id
                Pref.put(title + openid, idStr);
            }
            PrintLog.d(TAG, "createFacebookDataId = " + idStr);
            // The marker is returned whether or not the id was non-empty; only an exception gives
            // "".
            return FACEBOOK_DATA_CREATE_SUCCESS;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * save data to Facebook
     * 
     * @param title the key
     * @param data the data to save (JSONObject)
     */
    public static boolean saveDataToFacebook(String title, String openid, JSONObject data) {
        // Continues only when OpenId.checkOpenId accepts openid or isLoggedIn reports false.
        // Otherwise it returns false without any request.
        boolean logged = OpenId.checkOpenId(openid) || !FacebookSdkHelper.isLoggedIn();
        if (!logged) {
            return false;
        }
        boolean ret = false;
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            // This adds "openid" to the caller's JSONObject and nests it as {"title": title,
            // "data": data}.
            data.put("openid", openid);
            jsonObject.put("title", title);
            jsonObject.put("data", data);
            PrintLog.d(TAG, "data : " + jsonObject.toString());

        } catch (JSONException e) {
        }

        bundle.putString(OBJECT_PARAM, jsonObject.toString());

        String idStr = getOrCreateFacebookDataId(title, openid, bundle);

        // A newly created object already holds this content, so no second post is needed.
        if (FACEBOOK_DATA_CREATE_SUCCESS.equals(idStr)) {
            return true;
        }
        if (TextUtils.isEmpty(idStr)) {
            return false;
        }

        // Posting the same bundle to the object id overwrites the stored content.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), idStr, bundle, HttpMethod.POST);
        GraphResponse response = request.executeAndWait();

        // Reports success only when a response arrived and carries no error.
        if (response != null && response.getError() == null) {
            ret = true;
        }

        return ret;
    }

    /**
     * get data from Facebook
     * 
     * @param title the key
     */
    public static String getDataFromFacebook(String title, String openid) {
        // Uses the same gate as saveDataToFacebook.
        boolean logged = OpenId.checkOpenId(openid) || !FacebookSdkHelper.isLoggedIn();
        if (logged) {
            // first get it from the sharedPreferences
            String idStr = getOrCreateFacebookDataId(title, openid, null);
            if (TextUtils.isEmpty(idStr)) {
                return "";
            }

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), idStr, null, HttpMethod.GET);
            GraphResponse response = request.executeAndWait();

            // Returns the whole response JSON as text, or "" when there is none.
            return response.getJSONObject() == null ? "" : response.getJSONObject().toString();

        }
        return "";
    }

}

/*
 * Wraps Facebook SDK calls for fetching user info, checking login state, relaying
 * permission-request results, and mapping friends' Facebook ids to game open ids. The mapping
 * lives in Pref, with the Facebook id as key and the open id as value. saveFriendsOpenIds asks the
 * server, through HttpUtil.getFriendsOpenid, only about ids not yet cached, and it stores those
 * reported as existing. getFriendsOpenId then builds users only for friends with a cached open id,
 * so it must run after saveFriendsOpenIds on the same array for newly seen friends to appear.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import net.http.client.response.Response;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdkHelper {

    /**
     * get userinfo
     */
    public static JSONObject getUserInfo(AccessToken accessToken) {
        // Parameters
        Bundle bundle = new Bundle();
        // Restricts the /me request to the id and name fields.
        bundle.putString("fields", "id,name");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, null);
        request.setParameters(bundle);

        // This blocks until the Graph call completes; a null response yields null.
        GraphResponse response = request.executeAndWait();
        if (response != null) {
            return response.getJSONObject();
        }
        return null;
    }

    /**
     * get friends open id
     * 
     * @param array friends
     * @return List<ZaltanexUser>
     */
    public static List<ZaltanexUser> getFriendsOpenId(JSONArray array) throws Exception {
        List<ZaltanexUser> friends = new ArrayList<ZaltanexUser>();
        int length = array.length();
        if (length != 0) {

            for (int i = 0; i < length; i++) {
                try {
                    // Each element must be a JSON object with "id" and "name". A missing field
                    // skips only that friend.
                    JSONObject tmp = (JSONObject) array.get(i);
                    String facebookId = tmp.getString("id");
                    // get the open id by the facebook id
                    String openid = Pref.get(facebookId);

                    String userName = tmp.getString("name");

                    // Builds the avatar URL from the Facebook id alone, with no further request.
                    String userIcon = String.format("http://graph.facebook.com/%s/picture", facebookId);

                    ZaltanexUser gameUser = new ZaltanexUser(openid, userName, userIcon, facebookId);
                    // Friends whose Facebook id has no cached open id are left out.
                    if (!TextUtils.isEmpty(openid)) {
                        friends.add(gameUser);
                    }
                } catch (JSONException e) {
                    PrintLog.e("facebook", "getFriendsOpenId error : " + e.getMessage());
                }

            }
        }

        return friends;
    }

    /**
     * check user facebook account is logined
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Requires a current token, a false result from e(), and a non-null open id.
        return accessToken != null && !accessToken.e() && OpenId.getOpenId() != null;
    }

    /**
     * Success maps to onSuccess, while cancel and error both map to onFailure. A null callback is
     * allowed and then nothing is relayed.
     */
    public static void registerPermissionsRequestCallback(CallbackManager callbackManager,
            final FacebookPermissionRequestCallback callback) {

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(FacebookException error) {
                PrintLog.d("facebook", "permission request : " + error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

    }

    public static void saveFriendsOpenIds(JSONArray jsonArray) throws Exception {

        List<String> allfacebookIdList = new ArrayList<String>();
        // Collects a comma-separated list of uncached ids. The list alongside it keeps the same
        // ids for reading the reply.
        String facebookIdStr = "";
        int length = jsonArray.length();
        if (length != 0) {

            for (int i = 0; i < length; i++) {
                try {
                    JSONObject tmp = (JSONObject) jsonArray.get(i);
                    String facebookId = tmp.getString("id");
                    String openid = Pref.get(facebookId);
                    if (TextUtils.isEmpty(openid)) {
                        facebookIdStr += facebookId + ",";
                        allfacebookIdList.add(facebookId);
                    } else {
                        PrintLog.d("facebook", facebookId + " --> " + openid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is requested when every friend is already cached or every element failed to
            // parse.
            if (TextUtils.isEmpty(facebookIdStr)) {
                return;
            }
            // Drops the trailing comma, so "111,222," becomes "111,222".
            facebookIdStr = facebookIdStr.substring(0, facebookIdStr.length() - 1);

            PrintLog.d("facebook", "好友ids:" + facebookIdStr);

            // A null response ends the method without storing anything.
            Response response = HttpUtil.getFriendsOpenid(facebookIdStr);
            if (response != null) {
                if (!response.isSuccessful()) {
                    String errormsg = response.message;
                    PrintLog.e("facebook", errormsg);
                    // An unsuccessful reply throws FacebookGetFriendsException carrying the server
                    // message.
                    throw new FacebookGetFriendsException(errormsg);
                }
                JSONObject result = new JSONObject(response.body);

                for (String id : allfacebookIdList) {
                    // The reply must hold an object for every requested id. A missing id throws
                    // JSONException and stops the loop, leaving the later ids unstored. For
                    // example, {"111":{"exists":true,"openid":"x"}} caches "x" under "111".
                    JSONObject idInfo = result.getJSONObject(id);
                    if (idInfo.optBoolean("exists")) {
                        Pref.put(id, idInfo.optString("openid"));
                    }
                }


            }

        }

    }

}

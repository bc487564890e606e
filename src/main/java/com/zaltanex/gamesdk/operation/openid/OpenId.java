/*
 * Fetches the open id for a token from the account server, keeps it under KEY_OPENID through Pref,
 * and later reads or compares the kept value.
 */
package com.zaltanex.gamesdk.operation.openid;

import android.text.TextUtils;

import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.http.HttpUtil;

import net.http.client.request.Request;

public class OpenId {
    public static final String KEY_OPENID = "zaltanex_openid";

    /**
     * Blocking: asks the account server for the open id of this token and keeps it; "" on failure.
     */
    public static String openIdWithHttp(String token) {
        // This builder keeps the default GET method, unlike the builders made with HttpUtil.post.
        Request.Builder builder = new Request.Builder().url(HttpUtil.HOST);
        builder.urlExtension = "/openid";
        builder.params.put("access_token", token);
        String openid = HttpUtil.getString(builder, "openid");
        // The result is stored even when it is "", and getOpenId then reports that as null.
        Pref.put(KEY_OPENID, openid);
        return openid;
    }

    /**
     * The kept open id, null when there is none.
     */
    public static String getOpenId() {
        String openid = Pref.get(KEY_OPENID);
        return TextUtils.isEmpty(openid) ? null : openid;
    }

    public static boolean checkOpenId(String openid) {
        return openid != null && openid.equals(getOpenId());
    }
}

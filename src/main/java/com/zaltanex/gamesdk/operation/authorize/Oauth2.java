/*
 * Exchanges a Facebook user id for an account-server token with a POST to HOST plus
 * "/oauth2/facebook", carrying the id as the uid query parameter.
 */
package com.zaltanex.gamesdk.operation.authorize;

import com.zaltanex.gamesdk.http.HttpUtil;

import net.http.client.request.Request;

public class Oauth2 {

    /**
     * Blocking: the account server's token for this Facebook user, "" on failure.
     */
    public static String facebookAuthorize(String uid) {
        Request.Builder builder = HttpUtil.post().url(HttpUtil.HOST);
        builder.urlExtension = "/oauth2/facebook";
        builder.params.put("uid", uid);
        return HttpUtil.getString(builder, "access_token");
    }
}

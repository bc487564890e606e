/*
 * Receives the result of a friends lookup: the friends as users, or a message with a numeric code.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.zaltanex.gamesdk.common.bean.ZaltanexUser;

import java.util.List;

public interface FacebookGetFriendsCallback {
    void onSuccess(List<ZaltanexUser> friends);

    void onFailure(String msg, int code);
}

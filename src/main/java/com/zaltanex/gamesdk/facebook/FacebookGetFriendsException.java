/*
 * Checked exception carrying only the message given when the friends' open-id lookup is refused.
 */
package com.zaltanex.gamesdk.facebook;

/**
 * The account server refused the friends' open-id lookup.
 */
public class FacebookGetFriendsException extends Exception {
    public FacebookGetFriendsException(String message) {
        super(message);
    }
}

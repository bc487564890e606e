/*
 * Exposes the static appKey unchanged through getAppKey; nothing here assigns it.
 */
package sdk.base.firebase;

/**
 * The push client's settings.
 */
public class ClientInfo {
    /** The app key of the 28 upload; null until the app sets one. */
    public static String appKey;

    public static String getAppKey() {
        return appKey;
    }
}

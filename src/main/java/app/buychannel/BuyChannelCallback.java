/*
 * A callback whose one method receives the buy channel's new source string.
 */
package app.buychannel;

/**
 * Told by the buy-channel SDK when the buy channel changes.
 */
public interface BuyChannelCallback {
    void onBuyChannelReceived(String source);
}

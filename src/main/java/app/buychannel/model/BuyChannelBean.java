/*
 * A plain holder of a buy channel's name, type number and type name, all public fields.
 */
package app.buychannel.model;

/**
 * The buy channel: its name, the buy user type, and the type's name ("userbuy", "apkbuy", ...).
 */
public class BuyChannelBean {
    public String channel;
    public int channelType;
    public String userTypeName;
}

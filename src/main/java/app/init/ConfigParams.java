/*
 * Copies the builder's public fields into the params that a config request reads. The builder is a
 * plain mutable holder with no build method. Callers fill it and pass it to the constructor along
 * with an optional listener.
 */
package app.init;

/**
 * The values the config request is built from. updateListener, when given, runs after each stored
 * update.
 */
public class ConfigParams {
    public int cid;
    public int productId;
    public String buyChannel;
    public int userType;
    public boolean upgrade;
    /**
     * Milliseconds since the epoch; ConfigUpdater turns it into a day count.
     */
    public long installTime;
    public boolean debug;
    /**
     * May be null; ConfigUpdater checks it before running it.
     */
    public final Runnable updateListener;

    public ConfigParams(ConfigParamsBuilder builder, Runnable updateListener) {
        cid = builder.cid;
        productId = builder.productId;
        buyChannel = builder.buyChannel;
        userType = builder.userType;
        upgrade = builder.upgrade;
        installTime = builder.installTime;
        debug = builder.debug;
        this.updateListener = updateListener;
    }

    public static class ConfigParamsBuilder {
        public int cid;
        public int productId;
        public String buyChannel;
        public int userType;
        public boolean upgrade;
        public long installTime;
        public boolean debug;
    }
}

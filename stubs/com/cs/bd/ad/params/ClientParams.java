package com.cs.bd.ad.params;

/**
 * Stand-in for the ad SDK's client parameters (the ad SDK is not part of this project): a plain holder.
 */
public class ClientParams {
    public final String buyChannel;
    public final long installTime;
    public final boolean upgrade;
    public String useFrom;

    public ClientParams(String buyChannel, long installTime, boolean upgrade) {
        this.buyChannel = buyChannel;
        this.installTime = installTime;
        this.upgrade = upgrade;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }
}

package com.cs.bd.buychannel;

/**
 * Stand-in for the buy-channel SDK's start parameters (the SDK and its server are not part of this
 * project): the values the builder was given.
 */
public class BuySdkInitParams {
    public final Builder values;

    public BuySdkInitParams(Builder values) {
        this.values = values;
    }

    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    public static class Builder {
        public final String uploadUrl;
        public final int groupId;
        public final String groupName;
        public final IProtocal19Handler protocal19Handler;
        public boolean apkUpLoad45;
        public boolean upLoad45Imediately;
        public boolean oldUserWithoutSdk;
        public String oldBuyChannel;

        public Builder(String uploadUrl, int groupId, String groupName, IProtocal19Handler handler, boolean unused, String pickUpSg, String eliminateCommon) {
            this.uploadUrl = uploadUrl;
            this.groupId = groupId;
            this.groupName = groupName;
            this.protocal19Handler = handler;
        }

        public Builder isApkUpLoad45(boolean value) {
            apkUpLoad45 = value;
            return this;
        }

        public Builder upLoad45Imediately(boolean value) {
            upLoad45Imediately = value;
            return this;
        }

        public Builder isOldUserWithoutSdk(boolean value) {
            oldUserWithoutSdk = value;
            return this;
        }

        public Builder oldBuyChannel(String channel) {
            oldBuyChannel = channel;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}

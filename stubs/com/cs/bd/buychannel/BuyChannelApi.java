package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.buychannel.BuyChannelCallback;
import app.buychannel.model.BuyChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the buy-channel SDK (the SDK and its attribution server are not part of this
 * project). It keeps the channel in its own preferences; setBuyChannel plays the server's answer.
 */
public class BuyChannelApi {
    public static BuySdkInitParams params;
    public static final List<BuyChannelCallback> listeners = new ArrayList<>();

    /** Asks for the protocol 19 upload once per install. */
    public static void init(Application application, BuySdkInitParams initParams) {
        params = initParams;
        SharedPreferences prefs = prefs(application);
        if (!prefs.getBoolean("protocol19_uploaded", false)) {
            prefs.edit().putBoolean("protocol19_uploaded", true).apply();
            initParams.values.protocal19Handler.uploadProtocal19();
        }
    }

    public static void registerBuyChannelListener(Context context, BuyChannelCallback callback) {
        listeners.add(callback);
    }

    /** The stored channel; before any answer, the old user's channel or "", type 0. */
    public static BuyChannelBean getBuyChannelBean(Context context) {
        SharedPreferences prefs = prefs(context);
        BuyChannelBean bean = new BuyChannelBean();
        String oldChannel = params != null && params.values.oldBuyChannel != null ? params.values.oldBuyChannel : "";
        bean.channel = prefs.getString("channel", oldChannel);
        bean.channelType = prefs.getInt("channel_type", 0);
        bean.userTypeName = prefs.getString("user_type_name", "");
        return bean;
    }

    /** Stores a new channel and tells the listeners, as the SDK does when its server answers. */
    public static void setBuyChannel(Context context, BuyChannelBean bean) {
        prefs(context).edit().putString("channel", bean.channel).putInt("channel_type", bean.channelType)
                .putString("user_type_name", bean.userTypeName).apply();
        for (BuyChannelCallback callback : new ArrayList<>(listeners)) {
            callback.onBuyChannelReceived("server");
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("buy_channel_sdk", Context.MODE_PRIVATE);
    }
}

package com.cs.bd.ad;

import android.content.Context;

import com.cs.bd.ad.params.ClientParams;

/**
 * Stand-in for the ad SDK's entry point (the ad service is not part of this project): it keeps the
 * last values it was given.
 */
public class AdSdkApi {
    public static boolean enableLog;
    public static String processName;
    public static String userId;
    public static String channel;
    public static ClientParams clientParams;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void initSDK(Context context, String process, String userId, String gaid, String channel, ClientParams params) {
        AdSdkApi.processName = process;
        AdSdkApi.userId = userId;
        AdSdkApi.channel = channel;
        clientParams = params;
    }

    public static void setClientParams(Context context, ClientParams params) {
        clientParams = params;
    }
}

/*
 * init keeps the application as the SDK context, gives the event reporter a DAO built on it, and
 * starts the Facebook SDK and its manager. upStatic later uses that context to start a statistic
 * upload task with the open id, the channel and the app version. enableLog only sets the PrintLog
 * switch.
 */
package com.zaltanex.gamesdk;

import android.app.Application;
import android.content.Context;

import app.base.util.device.DeviceInfo;
import app.thread.common.StatisticUploadTaskAlt;

import com.facebook.FacebookSdk;
import com.zaltanex.gamesdk.event.ZaltanexEventDao;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import com.zaltanex.gamesdk.facebook.FacebookSdkManager;
import com.zaltanex.gamesdk.operation.openid.OpenId;

public class GameSdkApi {
    public static Context sContext;

    public static void init(Application application) {
        sContext = application;
        ZaltanexEventReport.mDao = new ZaltanexEventDao(application);
        FacebookSdk.sdkInitialize(application);
        FacebookSdkManager.init(application);
    }

    public static void enableLog(boolean enable) {
        PrintLog.enabled = enable;
    }

    /**
     * Uploads the activation statistic (the 59 record) each time the app comes to the foreground;
     * nothing before init.
     */
    public static void upStatic() {
        if (sContext != null) {
            // A missing open id is sent as an empty string.
            String openId = OpenId.getOpenId();
            // Each call starts a new task; the last two fields are always sent empty.
            new StatisticUploadTaskAlt(sContext, openId == null ? "" : openId, DeviceInfo.getChannel(sContext),
                    String.valueOf(DeviceInfo.getAppVersion(sContext)), "", "").start();
        }
    }
}

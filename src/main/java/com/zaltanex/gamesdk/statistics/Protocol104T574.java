/*
 * Formats one statistics record for a Facebook step and hands it to StatisticsManager. Fields are
 * joined with "||" in a fixed order: 104, device id, local time, 574, package, version name, kept
 * open id, step name, state, code and message.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import app.base.util.device.DeviceInfo;

import com.cs.statistic.StatisticsManager;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import java.text.SimpleDateFormat;

/**
 * The 104 statistic (function id 574) of the Facebook steps: login, share and invite.
 */
public class Protocol104T574 {

    public enum Type {
        third_login_opt, third_login_state, facebook_share, facebook_invite
    }

    public static void upload(Context context, Type type, String state) {
        // The short form reports code 0 and an empty message.
        upload(context, type, state, 0, "");
    }

    public static void upload(Context context, Type type, String state, int code, String msg) {
        // A fresh formatter is made on each call and uses the device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        String record = TextUtils.join("||", new Object[] { 104, DeviceInfo.getDeviceId(context), time, 574,
                DeviceInfo.getPackageName(context), DeviceInfo.getVersionName(context), OpenId.getOpenId(),
                type.name(), state, code, msg });
        StatisticsManager.getInstance(context).upLoadStaticData(record);
    }
}

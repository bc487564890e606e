/*
 * Assembles one "||"-joined record from device, app, buy-channel and statistics values and uploads
 * it through the statistics SDK. It uses the application context from GameApplication.
 */
package app.protocol;

import android.content.Context;

import app.base.util.device.DeviceInfo;
import app.text.StringUtils;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.statistic.StatisticsManager;
import com.welbelio.quizdom.trivia.quiz.GameApplication;

import java.text.SimpleDateFormat;

/**
 * The buy-channel SDK's protocol 19 record, sent through the statistics SDK.
 */
public class ProtocolUploader {

    /** One "19" record: device id, time, package, version code, buy channel, user id, ad id. */
    public static void uploadProtocol19() {
        Context context = GameApplication.getAppContext();
        StringBuffer record = new StringBuffer();
        // The time is formatted text in the default time zone, unlike the millisecond timestamps
        // of the other records.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        // appendAll appends nulls as they are, so any missing value, such as the ad id, appears as
        // "null".
        StringUtils.appendAll(record, "19", "||", DeviceInfo.getDeviceId(context), "||", time, "||",
                context.getPackageName(), "||", String.valueOf(DeviceInfo.getAppVersion(context)), "||",
                BuyChannelApi.getBuyChannelBean(context).channel, "||", StatisticsManager.getUserId(context), "||",
                StatisticsManager.getGoogleAdID(context));
        StatisticsManager.getInstance(context).upLoadStaticData(record.toString());
    }
}

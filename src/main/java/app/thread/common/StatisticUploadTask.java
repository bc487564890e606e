/*
 * Thread that builds one statistics line joined with "||" and hands it to StatisticsManager for
 * upload. run does all the work, so callers start it like any Thread. The order is fixed: a
 * leading 103, device id, statistics user id, 0, local timestamp, package name, game version, MAC,
 * IMEI and advertising id, then several empty slots. After that, with StringUtils.appendAll calls
 * in between, come the app name, the caller's userId, channel, version, extra and content.
 */
package app.thread.common;

import android.content.Context;

import app.base.util.device.DeviceInfo;
import app.text.StringUtils;

import com.cs.statistic.StatisticsManager;
import com.welbelio.quizdom.trivia.quiz.R;

import java.text.SimpleDateFormat;

/**
 * 数据收集上传线程任务
 */
public final class StatisticUploadTask extends Thread {
    /**
     * Constructor values are appended as given; a null one becomes the text "null" in the
     * StringBuffer.
     */
    public final Context context;
    public final String userId;
    public final String channel;
    public final String version;
    public final String extra;
    public final String content;

    public StatisticUploadTask(final Context context, final String userId, final String channel, final String version, final String extra, final String content) {
        this.context = context;
        this.userId = userId;
        this.channel = channel;
        this.version = version;
        this.extra = extra;
        this.content = content;
    }

    @Override
    public void run() {
        StringBuffer postbuffer = new StringBuffer();
        postbuffer.append(103);
        postbuffer.append("||");
        //设备id
        postbuffer.append(DeviceInfo.getDeviceId(context));
        postbuffer.append("||");
        //用户id
        postbuffer.append(StatisticsManager.getUserId(context));
        postbuffer.append("||");
        postbuffer.append(0);
        postbuffer.append("||");
        //当前时间
        long currentTimeM = System.currentTimeMillis();
        // SimpleDateFormat uses the device's default time zone, so the timestamp is local time,
        // for example "2024-01-31 09:05:00" in shape.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sdf.format(currentTimeM);
        postbuffer.append(timeStr);
        postbuffer.append("||");
        //游戏
        postbuffer.append(DeviceInfo.getPackageName(context));
        postbuffer.append("||");
        //版本
        postbuffer.append(context.getString(R.string.game_version_cs));
        postbuffer.append("||");
        //mac
        postbuffer.append(DeviceInfo.getMac(context));
        postbuffer.append("||");
        //imei
        postbuffer.append(DeviceInfo.getImei(context));
        postbuffer.append("||");
        //g_id
        postbuffer.append(StatisticsManager.getGoogleAdID(context));
        postbuffer.append("||");
        // Empty fields still get their delimiters, so later fields keep their positions in the
        // line.
        postbuffer.append("");
        postbuffer.append("||");
        postbuffer.append("");
        StringUtils.appendAll(postbuffer, "||", "", "||", "");
        //游戏名称
        postbuffer.append("||");
        postbuffer.append(context.getString(R.string.app_name_cs));
        postbuffer.append("||");
        //userid
        postbuffer.append(userId);
        postbuffer.append("||");
        StringUtils.appendAll(postbuffer, channel, "||", "1", "||");
        //版本id
        postbuffer.append(version);
        postbuffer.append("||");
        StringUtils.appendAll(postbuffer, extra, "||", "", "||");
        StringUtils.appendAll(postbuffer, "", "||", "", "||");
        postbuffer.append(content).append("||");
        // postbuffer + "" turns the buffer into the String that is uploaded; the line ends with
        // "||" after content.
        StatisticsManager.getInstance(context).upLoadStaticData(postbuffer + "");
    }

}

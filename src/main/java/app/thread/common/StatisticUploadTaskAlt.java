/*
 * Builds another statistics line on the same upload path as StatisticUploadTask, with a different
 * field order. It starts with 59, then device id, local timestamp and a function id read by
 * resource name. Next come the caller's userId, channel and version, then package, game version,
 * MAC, IMEI and extra. Content follows through appendAll, then 0, the statistics user id, two
 * empty slots, "2" and the advertising id.
 */
package app.thread.common;

import android.content.Context;

import app.base.util.device.DeviceInfo;
import app.text.StringUtils;

import com.cs.statistic.StatisticsManager;
import com.welbelio.quizdom.trivia.quiz.R;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

import java.text.SimpleDateFormat;

/**
 * 数据收集上传线程任务
 */
public final class StatisticUploadTaskAlt extends Thread {
    public final Context context;
    public final String userId;
    public final String channel;
    public final String version;
    public final String content;
    /**
     * Declared in a different order from the constructor parameters but assigned by name, so extra
     * and content are not swapped.
     */
    public final String extra;

    public StatisticUploadTaskAlt(Context context, String userId, String channel, String version, String extra, String content) {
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
        postbuffer.append(59).append("||");

        //设备id
        postbuffer.append(DeviceInfo.getDeviceId(context)).append("||");
        //当前时间
        long curTime = System.currentTimeMillis();
        // Formatted in the device's default time zone, the same as in StatisticUploadTask.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sdf.format(curTime);
        postbuffer.append(timeStr).append("||");

        //function id
        postbuffer.append(this.getFuncID(context)).append("||");
        //userid
        postbuffer.append(userId).append("||");
        //channel
        postbuffer.append(channel).append("||");
        //version
        postbuffer.append(version).append("||");
        //pkgName
        postbuffer.append(DeviceInfo.getPackageName(context)).append("||");
        //gameversion
        postbuffer.append(context.getString(R.string.game_version_cs)).append("||");
        //mac
        postbuffer.append(DeviceInfo.getMac(context)).append("||");
        //imei
        postbuffer.append(DeviceInfo.getImei(context)).append("||");

        postbuffer.append(extra).append("||");

        StringUtils.appendAll(postbuffer, content, "||", "", "||");

        // The fixed 0 and "2" below fill the same positions on every upload.
        postbuffer.append(0).append("||");

        //cs_userid
        postbuffer.append(StatisticsManager.getUserId(context)).append("||");

        postbuffer.append("").append("||");
        postbuffer.append("").append("||");

        postbuffer.append("2").append("||");

        //google adid
        postbuffer.append(StatisticsManager.getGoogleAdID(context)).append("||");

        // The advertising id is followed by a trailing "||" before the buffer is converted and
        // uploaded.
        StatisticsManager.getInstance(context).upLoadStaticData(postbuffer + "");
    }

    /**
     * Looks the function id up by resource name through ResourcesHelper on each run, rather than
     * through an R constant.
     */
    private String getFuncID(Context context) {
        return ResourcesHelper.getInstance(context).getString("zaltanex_59function_id");
    }
}

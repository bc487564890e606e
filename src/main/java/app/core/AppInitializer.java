/*
 * Runs the app's one-time startup wiring of third-party SDKs and background jobs. init first sets
 * up the buy channel SDK with its listener and protocol handler. It then starts the ad SDK using
 * the channel read back from it, and passes ConfigParams to SdkInitializer. After that it starts
 * the game, pay and support SDKs, schedules the statistics upload alarm, requests the mini
 * activity, schedules notifications and stores the version code. prefsHelper, context and
 * application are read once, when the singleton is built, and are shared with BuyChannelListener.
 * The Volley queue is built on first request.
 */
package app.core;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.buychannel.model.BuyChannelBean;
import app.helper.AppInfoUtils;
import app.init.ConfigParams;
import app.init.SdkInitializer;
import app.sdk.bridge.MiniActivityManager;
import app.sdk.bridge.PrefsHelper;
import app.thread.alarm.UploadAlarmScheduler;
import app.util.DeviceUtils;
import payapi.core.PayApi;
import payapi.core.PayConfig;
import quiz.notification.NotificationScheduler;
import sdk.common.DebugConfig;
import sdk.support.SupportSdk;
import sdk.support.util.SupportLog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.statistic.StatisticsManager;
import com.welbelio.quizdom.trivia.quiz.GameApplication;
import com.welbelio.quizdom.trivia.quiz.R;
import com.welbelio.quizdom.trivia.quiz.statistic.schedule.AlarmStatisticReceiver;
import com.zaltanex.gamesdk.GameSdkApi;

import java.io.File;

public class AppInitializer {

  public static AppInitializer instance;
  public final PrefsHelper prefsHelper = PrefsHelper.getInstance();
  /**
   * Both values are taken from GameApplication when the singleton is constructed, so later changes
   * there are not seen here.
   */
  public Context context = GameApplication.getAppContext();
  public Application application = GameApplication.application;
  /**
   * Set before any work, so if init throws partway, for example at the cid check, a later call
   * returns at once and does not retry.
   */
  public static boolean initStarted;
  public RequestQueue volleyQueue;

  /**
   * Creates the single instance under the class lock on first call; every later call returns that
   * same object.
   */
  public static AppInitializer getInstance() {
    synchronized (AppInitializer.class) {
      synchronized (AppInitializer.class) {
        if (instance == null) {
          instance = new AppInitializer();
        }
      }
      return instance;
    }
  }

  /**
   * On first call builds a queue that uses a HurlStack network and a disk cache in the "volley"
   * subfolder of the cache directory. The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes.
   * The queue is started before it is stored, and later calls reuse it.
   */
  public RequestQueue getVolleyQueue() {
    if (volleyQueue == null) {
      BasicNetwork network = new BasicNetwork(new HurlStack());
      File file = new File(context.getCacheDir(), "volley");
      int maxDiskCacheBytes = 5 * 1024 * 1024;
      RequestQueue queue = new RequestQueue(new DiskBasedCache(file, maxDiskCacheBytes), network);
      queue.start();
      volleyQueue = queue;
    }
    return volleyQueue;
  }

  public void init() {
    if (initStarted) return;
    initStarted = true;

    BuyChannelBean buyChannelBean;
    String buyChannel;
    int userType;
    {
      String uploadProtocolUrl = "" + context.getResources().getString(R.string.upload_protocol_url);
      // parseInt throws NumberFormatException if the resource is not numeric; initStarted is
      // already true by then.
      int groupId = Integer.parseInt(context .getString(R.string.buy_sdk_group_id));
      String concreteGroupName = context .getString(R.string.cfg_cid);
      final String pickUpsg = context .getString(R.string.buy_sdk_pick_up_sg);
      final String eliminateCommon = context .getString(R.string.buy_sdk_eliminate_common);

      BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(uploadProtocolUrl, groupId, concreteGroupName, new UploadProtocolHandler(this), false, pickUpsg, eliminateCommon);
      builder.isApkUpLoad45(true);
      builder.upLoad45Imediately(true);

      // Checked once per install: the flag is written true on first run. On that run, a user that
      // AppInfoUtils does not treat as new is marked as an old user, with an empty old channel.
      boolean useBuySdkBefore = PrefsHelper.getInstance().prefs.getBoolean("key_first_use_buy_sdk", false);
      if (!useBuySdkBefore) {
        prefsHelper.prefs.edit().putBoolean("key_first_use_buy_sdk", true).apply();
        boolean newUser = AppInfoUtils.isNewUser();
        if (!newUser) {
          builder.isOldUserWithoutSdk(true);
          builder.oldBuyChannel("");
        }
      }
      BuyChannelApi.init(application, builder.build());
      BuyChannelApi.registerBuyChannelListener(context, new BuyChannelListener(this));

      LogUtils.setShowLog(false);
      AdSdkApi.setEnableLog(false);
      // The bean is read right after BuyChannelApi.init, and its channel and type feed the ad
      // SDK's ClientParams.
      buyChannelBean = BuyChannelApi.getBuyChannelBean(this.context);
      buyChannel = buyChannelBean.channel;
      userType = buyChannelBean.channelType;
      long firstStartTime = prefsHelper.getFirstStartTime();
      //如果获取不到firstInstallTime，设置一个当前时间
      if (firstStartTime == 0) {
        long timeInMillis = System.currentTimeMillis();
        prefsHelper.prefs.edit().putLong("KEY_FIRST_START_APP", timeInMillis).apply();
        // The local copy is updated too, so the ad SDK receives the new time instead of 0.
        firstStartTime = timeInMillis;
      }
      ClientParams params = new ClientParams(buyChannel, firstStartTime, AppInfoUtils.isUpgrade(this .context));
      // The channel type is passed as a decimal string, for example 3 becomes "3".
      params.setUseFrom(userType + "");
      AdSdkApi.initSDK(this.context, AppInfoUtils.getProcessName(this.context), StatisticsManager.getUserId(this.context), StatisticsManager.getGoogleAdID(this.context), this.context.getResources().getString(R.string.upload_protocol_url), params);
    }

    // The start time and channel bean are read again here, after the ad SDK is set up, instead of
    // reusing the values from the block above.
    long installTime = prefsHelper.getFirstStartTime();
    buyChannelBean = BuyChannelApi.getBuyChannelBean(this.context);
    buyChannel = buyChannelBean.channel;
    userType = buyChannelBean.channelType;
    ConfigParams.ConfigParamsBuilder configBuilder = new ConfigParams.ConfigParamsBuilder();
    configBuilder.cid = Integer.parseInt(context .getString(R.string.cfg_cid));
    configBuilder.productId = context.getResources().getInteger(R.integer.cfg_product_id);
    configBuilder.buyChannel = buyChannel;
    configBuilder.userType = userType;
    configBuilder.upgrade = AppInfoUtils.isUpgrade(this.context);
    configBuilder.installTime = installTime;
    configBuilder.debug = false;
    // Zero or negative values throw before SdkInitializer.init, and because initStarted is already
    // set, the rest of startup never runs in this process.
    if (configBuilder.cid <= 0 || configBuilder.productId <= 0) {
      throw new IllegalArgumentException("please check cid, productId, configRes has configed");
    }
    SdkInitializer.init(this.context, new ConfigParams(configBuilder, null));
    // The game and pay steps share one try, so an exception there skips the steps after it, for
    // example PayApi.enabled = false. Later blocks still run.
    try {
      GameSdkApi.enableLog(false);
      GameSdkApi.init(application);
      PayApi.setOnIabSetupFinishedListener(new EmptyServiceListener(this));
      PayApi.init(application, context.getString(2131624117));
      PayConfig.loadConfig(PayApi.context, false);
      pay.util.PayApi.initBaseUrl(false);
      PayApi.enabled = false;
      DebugConfig.debug = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any exception from the support SDK setup is dropped, and startup continues.
    try {
      SupportLog.debug = false;
      DebugConfig.debug = false;
      SupportSdk.init(application);
    } catch (Exception e) {
    }
    // schedule the statistic broadcast
    UploadAlarmScheduler scheduler = UploadAlarmScheduler.getInstance(context);
    scheduler.alarmManager = (AlarmManager) scheduler.context.getSystemService("alarm");
    scheduler.uploadIntent = new Intent("com.freepuzzlegames.logoguessing.quiz.STATISTIC");
    scheduler.uploadIntent.setClass(scheduler.context.getApplicationContext(), AlarmStatisticReceiver.class);
    scheduler.uploadIntent.putExtra("key_statistic_type", Integer.parseInt(scheduler.context.getString(R.string.statistic_type_flush)));
    // Request code 1 with FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new
    // extras instead of creating a second one.
    PendingIntent pendingIntent = scheduler.pendingIntent = PendingIntent.getBroadcast(scheduler.context, 1, scheduler.uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    scheduler.scheduleUpload(scheduler.alarmManager, pendingIntent);
    MiniActivityManager.getInstance().requestMiniActivity();
    NotificationScheduler.getInstance().scheduleNotificationJob();
    // The version code is written last, after every scheduling step has run.
    int versionCode = DeviceUtils.getVersionCode(this.context);
    this.prefsHelper.prefs.edit().putInt("key_version_code", versionCode).apply();
  }

}

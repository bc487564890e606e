/*
 * Carries the game's bridge calls to Android: recording or withdrawing privacy consent, starting a
 * purchase, showing interstitial and rewarded ads, and quitting. Consent changes go through the
 * GdprHelper, which either sends an AgreeCountRequest or queues a TraceRecord locally through
 * saveUploadMessage. The delete path shows a progress dialog. Its result comes back through
 * GdprCallback, which posts a GdprCallbackRunnable to mainHandler, and that runnable calls
 * showGdprDialog with step 1 or 2. dialogFragment and mainHandler are the state shared along this
 * path, and ShowDialogTask later updates the same fragment if it is still on screen.
 */
package app.privacy.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.ProgressDialogFragment;
import app.model.AgreeCallback;
import app.model.DisagreeCallback;
import app.model.GdprHelper;
import app.model.TraceRecord;
import app.net.request.AgreeCountRequest;
import app.pay.service.PayService;
import app.sdk.bridge.AppSession;
import app.sdk.bridge.PrefsHelper;
import app.sdk.bridge.PurchaseListener;
import app.impl.GdprHelperImpl;
import app.util.DeviceUtils;
import app.util.Logger;
import base.game.tools.android.util.GameUtils;
import com.adsdk.core.loader.AdLoader;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import pay.order.Order;
import payapi.core.ProductType;
import quiz.ads.InterstitialManager;
import quiz.ads.ExitDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桥接
 */
public class GdprBridge implements GameBridge {

    /**
     * Shared by the delete flow and showGdprDialog; it is created lazily and reused until a closed
     * result replaces it.
     */
    public ProgressDialogFragment dialogFragment;
    /**
     * Taken from InterstitialManager.getInstance() at construction; the ad and quit methods check
     * it for null before use.
     */
    public InterstitialManager adManager;
    public final PrefsHelper preferences;
    public Context context;

    /**
     * Bound to the main looper, so consent results and the delayed ShowDialogTask reach the
     * fragment on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public GdprBridge(Context context) {
        this.context = context;
        this.adManager = InterstitialManager.getInstance();
        preferences = PrefsHelper.getInstance();
    }

    /**
     * Sets the local agreement first and then reports it. initSdks runs at the end on both
     * branches, so SDK start-up does not depend on the network.
     */
    @Override
    public void AcceptPrivacyBridge() {
        GdprHelper helper = GdprHelperImpl.getHelper();
        Logger.logUntagged("performAgree:");
        helper.checkSetup();
        helper.setUserAgreed(true, System.currentTimeMillis());
        Logger.logTagged("GDPRHelper",
                "performAgree: \u5f00\u59cb\u8bf7\u6c42\u670d\u52a1\u5668 countAgree \u63a5\u53e3");
        int versionCode = DeviceUtils.getVersionCode(helper.context);
        // Taken once so the queued record, or the AgreeCallback, carries a single time for this
        // report.
        long currentTimeMillis = System.currentTimeMillis();
        String traceId = helper.buildDeviceHash();
        String said = helper.getEncryptedAndroidId();
        // Offline, nothing is sent: a record with agreement 1 and scene 1 goes to the helper's
        // local queue.
        if (!helper.isNetworkAvailable()) {
            TraceRecord record = new TraceRecord();
            record.agreement = 1;
            record.scene = 1;
            record.traceId = traceId;
            record.said = said;
            record.timestamp = currentTimeMillis;
            helper.saveUploadMessage(record);
            Logger.logTagged("GDPRHelper",
                    "performAgree: \u7f51\u7edc\u4e0d\u53ef\u7528\u5bfc\u81f4\u4e0a\u62a5\u6570\u636e\u5931\u8d25\uff0c\u4fdd\u5b58\u5230\u672c\u5730\u961f\u5217",
                    record);
        } else {
            // With a network, state 1 and scene 1 are sent; AgreeCallback gets the same trace id,
            // said and time.
            AgreeCountRequest request = new AgreeCountRequest();
            request.cid = helper.config.cid;
            request.country = DeviceUtils.getCountry2(helper.context);
            request.vcode = versionCode;
            request.traceId = traceId;
            request.said = said;
            request.agree = 1;
            request.scene = 1;
            request.send(helper.createRequest(), new AgreeCallback(helper, traceId, said, currentTimeMillis));
        }
        UnityPlayerActivity.instance.initSdks();
    }

    /**
     * Withdraws consent. A request already in flight fails with -2, and no network fails with -12;
     * both are reported to GdprCallback at once. Otherwise the request is sent, and
     * DisagreeCallback receives the same GdprCallback.
     */
    @Override
    public void DeletePrivacyBridge() {
        // A new progress dialog is shown unless one is already up; one that reached a result
        // (step 1 or 2) and was closed is replaced.
        if (dialogFragment == null || !dialogFragment.isAdded() && dialogFragment.step != 0) {
            dialogFragment = new ProgressDialogFragment();
            dialogFragment.show(UnityPlayerActivity.instance.getFragmentManager(), "SignDialogFragment");
        }
        GdprHelper helper = GdprHelperImpl.getHelper();
        // Each call makes a new GdprCallback, and each one routes its result to this bridge's
        // dialog.
        GdprCallback callback = new GdprCallback(this);
        Logger.logUntagged("performDisagreeInSettings:");
        helper.checkSetup();
        // Holding the lock on checkInProgress makes the check and the set of checkInProgress[0] one step, so
        // two delete calls cannot both send.
        synchronized (helper.checkInProgress) {
            // Only users with upgradedUser false have their agreement cleared here and get failed
            // withdrawals queued locally.
            boolean dataUser = helper.config.upgradedUser;
            int versionCode = DeviceUtils.getVersionCode(helper.context);
            long currentTimeMillis = System.currentTimeMillis();
            String traceId = helper.buildDeviceHash();
            String said = helper.getEncryptedAndroidId();
            if (!dataUser) {
                Logger.logTagged("GDPRHelper", "performDisagree: \u79fb\u9664\u65b0\u7528\u6237\u540c\u610f\u72b6\u6001");
                helper.setUserAgreed(false, System.currentTimeMillis());
            }
            // True while an earlier delete request is in flight; this call then fails instead of
            // sending a second one.
            if (helper.checkInProgress[0]) {
                Logger.logTagged("GDPRHelper", "performDisagree: scene", 2,
                        "\uff0c\u4e0a\u4e00\u4e2a\u8bf7\u6c42\u8fd8\u672a\u7ed3\u675f\u65f6\uff0c\u65e0\u6cd5\u53d1\u8d77\u65b0\u7684\u8bf7\u6c42");
                Logger.logUntagged("performDisagree: \u8bf7\u6c42\u592a\u8fc7\u9891\u7e41\u5bfc\u81f4\u5931\u8d25");
                // -2 is not 0, so GdprCallbackRunnable shows step 2 and no data is cleared.
                callback.onConsentCallback(-2, false);
                if (!dataUser) {
                    TraceRecord record = new TraceRecord();
                    record.agreement = 0;
                    record.scene = 2;
                    record.traceId = traceId;
                    record.said = said;
                    record.timestamp = currentTimeMillis;
                    helper.saveUploadMessage(record);
                    Logger.logTagged("GDPRHelper",
                            "performDisagree: \u4e0a\u4e00\u8bf7\u6c42\u8fd8\u672a\u7ed3\u675f\u65f6\u53d1\u8d77\u65b0\u7684\u8bf7\u6c42\u5bfc\u81f4\u5931\u8d25\uff0c\u6b64\u65f6\u4e3a\u975e\u6570\u636e\u7528\u6237\uff0c\u4fdd\u5b58\u5230\u672c\u5730\u961f\u5217",
                            record);
                }
            } else if (!helper.isNetworkAvailable()) {
                Logger.logTagged("GDPRHelper", "performDisagree: scene", 2,
                        "\uff0c\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u76f4\u63a5\u8fd4\u56de\u5931\u8d25");
                Logger.logUntagged("performDisagree: \u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u76f4\u63a5\u8fd4\u56de\u5931\u8d25");
                // -12 likewise ends at step 2, with no data cleared.
                callback.onConsentCallback(-12, false);
                if (!dataUser) {
                    TraceRecord record = new TraceRecord();
                    record.agreement = 0;
                    record.scene = 2;
                    record.traceId = traceId;
                    record.said = said;
                    record.timestamp = currentTimeMillis;
                    helper.saveUploadMessage(record);
                    Logger.logTagged("GDPRHelper",
                            "performDisagree: \u7f51\u7edc\u4e0d\u53ef\u7528\u5bfc\u81f4\u4e0a\u62a5\u6570\u636e\u5931\u8d25\uff0c\u6b64\u65f6\u4e3a\u975e\u6570\u636e\u7528\u6237\uff0c\u4fdd\u5b58\u5230\u672c\u5730\u961f\u5217",
                            record);
                }
            } else {
                Logger.logTagged("GDPRHelper", "performDisagree: scene", 2,
                        "\uff0c\u5f00\u59cb\u8bf7\u6c42\u670d\u52a1\u5668 countAgree \u63a5\u53e3");
                // Set under the lock and before sending, so a concurrent call sees it and takes
                // the -2 branch.
                helper.checkInProgress[0] = true;
                AgreeCountRequest request = new AgreeCountRequest();
                request.cid = helper.config.cid;
                request.country = DeviceUtils.getCountry2(helper.context);
                request.vcode = versionCode;
                request.traceId = traceId;
                request.said = said;
                request.agree = 0;
                request.scene = 2;
                // DisagreeCallback gets scene 2, dataUser, the time, the trace values and the
                // GdprCallback, so the server result can reach the dialog.
                request.send(helper.createRequest(),
                        new DisagreeCallback(helper, 2, dataUser, currentTimeMillis, callback, traceId, said));
            }
        }
    }

    @Override
    public void EnterGameBridge() {
    }

    /**
     * Does nothing while session.purchasing is true. Otherwise it sets that flag and the ad
     * manager's adShowing, builds an Order from product id and token, and passes it to PayService.
     */
    @Override
    public void PayBridge(String id, String token) {
        AppSession session = AppSession.getInstance();
        if (!session.purchasing) {
            InterstitialManager.getInstance().adShowing = true;
            session.purchasing = true;
            Order order = new Order(token, id, 666L, id);
            JSONObject extra = new JSONObject();
            try {
                extra.put("api_key", "YOUR_API_KEY");
                extra.put("api_secret", "YOUR_API_SECRET");
                extra.put("des_key", "YOUR_DES_KEY");
            } catch (JSONException e) {
            }
            order.extraJson = extra;
            Activity activity = session.currentActivity;
            ProductType type = ProductType.VCOIN_RECHARGE;
            PurchaseListener listener = new PurchaseListener(session, id);
            // type is fixed to VCOIN_RECHARGE, so itemType becomes "subs" only if that type's
            // getType() returns "PRODUCT_SUBSCRIPTION".
            if ("PRODUCT_SUBSCRIPTION".equals(type.getType())) {
                order.itemType = "subs";
            } else {
                order.itemType = "inapp";
            }
            PayService.resumeIncompletePurchase(activity, 4369, type, order,
                    true, listener);
        }
    }

    /**
     * Passes the finished level to the interstitial manager; with no manager the call is ignored.
     */
    @Override
    public void PlayAdsBridge(int level) {
        InterstitialManager manager = this.adManager;
        if (manager != null) {
            manager.onLevelComplete(level);
        }
    }

    /**
     * With a manager, runs its exit handling and then finishes the manager's activity; without
     * one, finishes the game activity directly.
     */
    @Override
    public void QuitGameBridge() {
        InterstitialManager manager = this.adManager;
        if (manager != null) {
            manager.onExitGame();
            manager.activity.finish();
        } else {
            UnityPlayerActivity.instance.finish();
        }
    }

    @Override
    public void SetBannerActiveBridge(boolean active) {
        if (!preferences.prefs.getBoolean("remove_ad", false)) {
            preferences.prefs.getBoolean("key_month_remove_ad", false);
        }
    }

    /**
     * Resolves a rewarded-video request in this order: no loader fails at once; a loaded video is
     * shown; with network, a load starts behind a loading dialog; with no network, it fails. Each
     * failure is reported through onRewardResult(false).
     */
    @Override
    public void WatchVideoBridge() {
        InterstitialManager manager = this.adManager;
        if (manager != null) {
            if (manager.adLoader == null) {
                manager.onRewardResult(false);
            } else if (AdLoader.shared.isVideoLoaded()) {
                // adShowing is set before show() and reset when show() returns false, so it stays
                // true only after a successful show.
                manager.adShowing = true;
                if (manager.adLoader.show()) {
                    manager.videoShowing = true;
                    manager.rewarded = false;
                } else {
                    manager.adShowing = false;
                    GameUtils.logEvent("lqf_adshow_faild", "", "rewardvideo", "", "");
                    manager.onRewardResult(false);
                }
            } else if (GameUtils.isNetworkAvailable(manager.activity)) {
                manager.adLoader.load();
                // Created once and reused on later calls.
                if (manager.exitDialog == null) {
                    manager.exitDialog = new ExitDialogFragment();
                }
                try {
                    // Skips show() when the fragment is already added, so repeated calls during
                    // loading do not add it twice.
                    if (!manager.exitDialog.isAdded() && !manager.exitDialog.isVisible()) {
                        manager.exitDialog.show(manager.activity.getFragmentManager(), "LoadingAdDialogFragment");
                    }
                } catch (Exception e) {
                }
            } else {
                manager.onRewardResult(false);
            }
        }
    }


    /**
     * Shows the result dialog with step index, which is 1 or 2 as sent by GdprCallbackRunnable. If
     * the fragment is still added or visible, it is not shown again; ShowDialogTask instead sets
     * the step on it 2000 ms later.
     */
    public static void showGdprDialog(GdprBridge bridge, int index) {
        if (bridge.dialogFragment == null) {
            // Created here when the delete flow never made one.
            bridge.dialogFragment = new ProgressDialogFragment();
        }

        if (bridge.dialogFragment.isVisible() || bridge.dialogFragment.isAdded()) {
            bridge.mainHandler.postDelayed(new ShowDialogTask(bridge, index), 2000);
            return;
        }

        try {
            ProgressDialogFragment dialog = bridge.dialogFragment;
            dialog.step = index;
            if (dialog.isVisible()) {
                dialog.updateText();
            }
            bridge.dialogFragment.show(UnityPlayerActivity.instance.getFragmentManager(), "GDPRDialogFragment");
        } catch (Exception e) {
        }
    }

}

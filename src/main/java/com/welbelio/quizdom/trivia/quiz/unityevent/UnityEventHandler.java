/*
 * Links the Unity game and Android. Static methods push messages to the Unity object
 * PlatformToUnity through UnitySendMessage, and instance methods answer Unity's queries or pass
 * its requests on to registered GameBridge observers. The single instance is created lazily by
 * getInstance and keeps the application context. Observers are stored by key in a HashMap created
 * on first registration. Each forwarding method posts to the main-thread handler and calls the
 * same method on every observer present when the runnable runs, so calls from Unity's thread reach
 * observers on the UI thread.
 */
package com.welbelio.quizdom.trivia.quiz.unityevent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.base.util.device.DeviceInfo;
import app.buychannel.model.BuyChannelBean;
import app.helper.AppInfoUtils;
import app.privacy.gdpr.GameBridge;
import app.privacy.gdpr.UnityBridge;
import app.sdk.bridge.PrefsHelper;
import app.util.DeviceUtils;
import base.game.tools.android.util.GameUtils;

import com.adsdk.core.loader.AdLoader;
import com.cs.bd.buychannel.BuyChannelApi;
import com.welbelio.quizdom.trivia.quiz.GameApplication;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEventHandler implements UnityBridge {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static UnityEventHandler sInstance;
    public Context mContext;
    public static final String TAG = "UnityEventHandler";
    /**
     * Null until the first successful registerObserver; each key maps to at most one observer, and
     * a second put with the same key replaces the first.
     */
    public HashMap<String, GameBridge> mObservers;

    public UnityEventHandler(){
        mContext = GameApplication.getAppContext();
    }

    /**
     * Creation and return happen under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static UnityEventHandler getInstance() {
        synchronized (UnityEventHandler.class) {
            synchronized (UnityEventHandler.class) {
                if (sInstance == null) {
                    sInstance = new UnityEventHandler();
                }
            }
            return sInstance;
        }
    }

    /**
     * 提供开或关Unity日志
     */
    public static void openUnityLog(boolean isOpen) {
        // Example: isOpen true sends "1" to the UnityLog method; false sends "0".
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UnityLog", isOpen ? "1" : "0");

    }

    /**
     * 显示或隐藏私密协议
     */
    public static void showPrivateDialog(final boolean show) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "ShowPrivateDialog", show ? "1" : "0");
    }

    /**
     * 返回给Unity的回复
     */
    public static void sendResponseToUnity(String responseString) {
        // Passes responseString unchanged as the argument of the Response method.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "Response", responseString);
    }


    /**
     * 接入正式版本为 0
     */
    public static void setOfficialServer() {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UseOfficialServer", String.valueOf(0));
    }

    /**
     * 设置Unity的时间获取方式
     */
    public static void setUseLocalTime() {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "SetUseNetWorkTime", String.valueOf(0));
    }

    /**
     * 版本号
     */
    public  int GetVersionCodeBridge() {
        DeviceUtils.getVersionCode(mContext);
        return DeviceUtils.getVersionCode(mContext);
    }
    /**
     * 版本名称
     */
    public  String GetVersionNameBridge() {
        DeviceInfo.getVersionName(mContext);
        return DeviceInfo.getVersionName(mContext);
    }

    /**
     * 首次安装
     */
    public  boolean IsFirstInstallBridge() {
        AppInfoUtils.isNewUser();
        return AppInfoUtils.isNewUser();
    }

    /**
     * 视频是否已加载
     */
    public  boolean IsVideoHasLoadBridge() {
       return AdLoader.shared.isVideoLoaded();
    }

    /**
     * 获取下发信息
     */
    public  String GetTreasureDataBridge() {


        // A stored value always wins. The fallbacks differ only in "switch": "1" when userTypeName is
        // "userbuy" or "apkbuy", "0" otherwise.
        String abData = PrefsHelper.getInstance().prefs.getString("key_treasure_ab", "");
        // An empty string, or a missing key that defaults to "", falls back to a built-in JSON
        // chosen by the buy channel's userTypeName.
        if (TextUtils.isEmpty(abData)) {
            BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(mContext);
            // equals is called on userTypeName, so the bean and that field must be non-null here.
            boolean isDirectChannel = buyChannelBean.userTypeName.equals("userbuy")
                    || buyChannelBean.userTypeName.equals("apkbuy");
            if (isDirectChannel) {
                abData = "{\"cfg_tb_id\":0,\"cfg_id\":16082,\"switch\":\"1\",\"open_when\":0,\"show_interval\":5,\"close_logic\":0}";
            } else {
                abData = "{\"cfg_tb_id\":0,\"cfg_id\":16082,\"switch\":\"0\",\"open_when\":0,\"show_interval\":5,\"close_logic\":0}";
            }
        }
        return abData;

    }

    /**
     * @return 设备信息
     */
    public  String GetDevicesInfoBridge() {
        // Builds a flat JSON object of nine string-keyed fields from DeviceInfo, Build and the buy
        // channel bean.
        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(mContext);
        JSONObject jsonObject = new JSONObject();
        // If any put throws JSONException, the remaining puts are skipped and the object built so
        // far is returned.
        try {
            jsonObject.put("app_version_number", DeviceInfo.getAppVersion(mContext));
            jsonObject.put("channel", DeviceInfo.getChannel(mContext));
            jsonObject.put("country", DeviceInfo.getCountry(mContext));
            jsonObject.put("did", DeviceInfo.getDeviceId(mContext));
            jsonObject.put("lang", DeviceInfo.getLanguage(mContext));
            jsonObject.put("net_type", DeviceInfo.getNetType(mContext));
            jsonObject.put("phone_model", Build.MODEL);
            jsonObject.put("system_version_name", Build.VERSION.RELEASE);
            jsonObject.put("user_type", buyChannelBean.channelType);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Main-looper handler that every forwarding call and Upload103Bridge post to.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Leaves the map allocated but empty; does nothing before any observer has registered.
     */
    public void clearAllObserver() {
        if (mObservers != null) {
            mObservers.clear();
        }
    }

    /**
     * Null observers and null or empty keys are ignored without error.
     */
    public void registerObserver(String key, GameBridge observer) {
        if (observer != null && !TextUtils.isEmpty(key)) {
            if (mObservers == null) {
                mObservers = new HashMap<String, GameBridge>();
            }
            try {
                mObservers.put(key, observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when remove finds an observer stored under key; an empty key or no map yet
     * gives false.
     */
    public boolean unRegisterObserver(String key) {
        if (TextUtils.isEmpty(key) || mObservers == null) return false;
        boolean result = false;
        if (mObservers.remove(key) != null) {
            result = true;
        }
        return result;
    }


    /**
     * Logging is posted to the main thread, so the event is recorded after this call returns, not
     * during it.
     */
    public  void Upload103Bridge(final String category, final String action, final String label, final String value, final String extras) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GameUtils.logEvent(category, action, label, value, extras);
            }
        });
    }


    @Override
    public void QuitGameBridge() {
        // Observers are read when the runnable runs, so one registered or removed between this
        // call and that moment changes who receives it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.QuitGameBridge();
                    }
                }
            }
        });
    }

    @Override
    public void EnterGameBridge() {
        // Same post-and-forward pattern as QuitGameBridge, calling EnterGameBridge on each
        // observer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.EnterGameBridge();
                    }
                }
            }
        });
    }

    @Override
    public void SetBannerActiveBridge(final boolean isActive) {
        // isActive is final so the posted runnable can capture it; each observer gets the same
        // value.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.SetBannerActiveBridge(isActive);
                    }
                }
            }
        });
    }

    @Override
    public void PlayAdsBridge(final int posId) {
        // posId is forwarded unchanged to every observer's PlayAdsBridge.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.PlayAdsBridge(posId);
                    }
                }
            }
        });
    }

    @Override
    public void PayBridge(final String productId, final String productName) {
        // Both product arguments are captured and passed unchanged to each observer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.PayBridge(productId, productName);
                    }
                }
            }
        });
    }


    @Override
    public void AcceptPrivacyBridge() {
        // Forwards the privacy acceptance to every observer on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.AcceptPrivacyBridge();
                    }
                }
            }
        });
    }

    @Override
    public void DeletePrivacyBridge() {
        // Forwards the privacy deletion to every observer on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.DeletePrivacyBridge();
                    }
                }
            }
        });
    }

    @Override
    public void WatchVideoBridge() {
        // Forwards the watch-video request to every observer on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mObservers && !mObservers.isEmpty()) {
                    for (GameBridge game : mObservers.values()) {
                        game.WatchVideoBridge();
                    }
                }
            }
        });
    }
}

/*
 * Builds an A/B request for one sid from SdkInitializer.config and device facts, sends it, and
 * stores the returned configs as a JSON string in the app's preferences. update makes the first
 * such request; other callers use request with their own sid and key. Nothing runs until
 * SdkInitializer has set the config. Server errors and exceptions leave the stored value
 * unchanged.
 */
package app.init.config;

import android.content.Context;

import abtest.AbTest;
import app.base.util.device.DeviceInfo;
import app.init.ConfigParams;
import app.init.SdkInitializer;
import app.sdk.bridge.PrefsHelper;

import com.cs.utils.net.request.THttpRequest;
import com.welbelio.quizdom.trivia.quiz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the A/B server for the app's configs, built from SdkInitializer.config, and stores them.
 */
public class ConfigUpdater {
    /**
     * Set lazily by getInstance; the context of the first caller is kept for good.
     */
    public static ConfigUpdater instance;
    public final Context context;

    public ConfigUpdater(Context context) {
        this.context = context;
    }

    public static ConfigUpdater getInstance(Context context) {
        synchronized (ConfigUpdater.class) {
            if (instance == null) {
                instance = new ConfigUpdater(context);
            }
            return instance;
        }
    }

    /** Stores the treasure config under key_treasure_ab. */
    public void update() {
        request(R.integer.cfg_ab_treasure_sid, "key_treasure_ab", false);
    }

    /**
     * Requests the configs of one sid. The answer holds them in datas.cfgs: the whole array is
     * stored, or only its first object. Failures keep what is stored.
     */
    public void request(int sidRes, final String key, final boolean wholeArray) {
        final ConfigParams config = SdkInitializer.config;
        // Before SdkInitializer.init there is nothing to build the request from, so the call does
        // nothing.
        if (config == null) {
            return;
        }
        AbTest.Builder builder = new AbTest.Builder();
        // The sid comes from an integer resource, so callers pass a resource id rather than the
        // number.
        builder.setSids(new int[] {context.getResources().getInteger(sidRes)});
        builder.cid = config.cid;
        builder.cid2 = config.productId;
        builder.cversion = DeviceInfo.getAppVersion(context);
        builder.local = DeviceInfo.getCountry(context);
        builder.utmSource = config.buyChannel;
        builder.userFrom = String.valueOf(config.userType);
        builder.isUpgrade = config.upgrade ? 1 : 0;
        // Days since install, with the install day as day 1: e.g. an install 36 hours ago gives
        // 129600000 / 86400000 = 1, plus 1 = 2.
        builder.cdays = (int) ((System.currentTimeMillis() - config.installTime) / 86400000L) + 1;
        // The debug flag sends the request to the test entrance instead of the main one.
        builder.setEntrance(config.debug ? AbTest.Builder.Source.TEST : AbTest.Builder.Source.MAIN_PACKAGE);
        try {
            builder.build(context).request(new AbTest.Listener() {
                @Override
                public void onResponse(String value) {
                    try {
                        JSONArray cfgs = new JSONObject(value).getJSONObject("datas").getJSONArray("cfgs");
                        // With wholeArray the whole array's text is kept, otherwise only its first
                        // object; an empty array throws JSONException and nothing is stored.
                        String stored = wholeArray ? cfgs.toString() : cfgs.getJSONObject(0).toString();
                        PrefsHelper.getInstance().prefs.edit().putString(key, stored).apply();
                        // The listener runs only after a successful store; apply updates the
                        // in-memory prefs at once, so the listener already reads the new value.
                        if (config.updateListener != null) {
                            config.updateListener.run();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(THttpRequest httpRequest, int code) {
                }

                @Override
                public void onServerError(THttpRequest httpRequest, String value, int err) {
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request is printed and dropped.
            e.printStackTrace();
        }
    }
}

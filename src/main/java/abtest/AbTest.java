/*
 * Builds an A/B test configuration request from Builder-checked parameters and hands the server's
 * JSON to a Listener, answering from a cached response first when one exists. request() lets
 * optional app string resources override the static protocol URL and key, then formats every
 * parameter into requestUrl, which doubles as the cache key. It queues a THttpRequest on the
 * shared AbTestClient adapter, whose IConnectListener passes the body through AbTestCrypto.decrypt
 * when encrypted is set, checks the JSON status, records stats, caches successes and calls back.
 * The static reportSwitches path separately reads per-sid switch state from shared preferences,
 * uploads switch stats and starts SchedulerStaticsService for new or expired entries.
 */
package abtest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import abtest.cache.AbTestStore;
import abtest.config.AbTestCrypto;
import abtest.config.AbTestUrls;
import abtest.exception.AbTestException;
import abtest.statistics.AbTestStats;
import pay.helper.ArrayUtils;

import com.cpcphone.abtestcenter.statics.SchedulerStaticsService;
import app.base.util.device.DeviceInfo;
import com.cs.utils.net.HttpAdapter;
import com.cs.utils.net.IConnectListener;
import com.cs.utils.net.request.THttpRequest;
import com.cs.utils.net.response.IResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTest {

    public String utmSource = "";
    public String androidId;
    /**
     * Stays -1 in the code shown; it is the code reported, and passed to onServerError, when a
     * response body is not JSON with an integer status.
     */
    public int errorCode = -1;
    public int cversion;
    public int entrance;
    public int cdays;
    public int isUpgrade;
    public String local;
    public String sids;
    public int cid;
    public int cid2;
    public String requestUrl;
    public String userFrom = "";
    public boolean encrypted = false;
    public String packageName;
    public Context context;
    public AbTestStore cache;

    /**
     * Copies the builder fields and derives androidId and packageName from the context, so
     * builder.context must already be set, which build does. If AbTestStore cannot be opened, the
     * FileNotFoundException is ignored and cache stays null.
     */
    public AbTest(Builder builder) {
        sids = builder.sids;
        cid = builder.cid;
        cid2 = builder.cid2;
        cversion = builder.cversion;
        local = builder.local;
        utmSource = builder.utmSource;
        entrance = builder.entrance;
        cdays = builder.cdays;
        isUpgrade = builder.isUpgrade;
        context = builder.context;
        androidId = DeviceInfo.getDeviceId(context);
        try {
            cache = AbTestStore.getInstance(context);
        } catch (FileNotFoundException e) {
        }
        userFrom = builder.userFrom;
        encrypted = builder.encrypted;
        packageName = context.getPackageName();
    }

    /**
     * Handles each sid on its own, with sids, abVersions and abGroups as parallel arrays. A sid
     * whose stored cid is set and whose alive window has not run out is uploaded with the flag
     * false and nothing more; otherwise it is uploaded with true and SchedulerStaticsService is
     * started for it.
     */
    public static void reportSwitches(
            Context context,
            int entrance,
            int[] sids,
            int[] abVersions,
            int[] abGroups) {
        // Checked before the loop, so for example two sids with three versions throws and nothing
        // is uploaded.
        if (sids.length != abVersions.length || sids.length != abGroups.length) {
            throw new IllegalArgumentException("sids' length can't match abtestIds' length or filterIds' length");
        }

        for (int i = 0; i < sids.length; i++) {
            int sid = sids[i];
            int abVersion = abVersions[i];
            int abGroup = abGroups[i];

            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences("abtestcenter_switch_config", Context.MODE_APPEND);
            // The default 0 means no switch is stored for this sid, so it is skipped with no
            // upload at all.
            if (preferences.getInt(String.format("switch_alive_%d", sid), 0) != 0) {
                // An unset cid_<sid> counts as first, which goes straight to the
                // upload-and-service branch below.
                boolean isFirstCid = context.getApplicationContext()
                        .getSharedPreferences("abtestcenter_switch_config", Context.MODE_APPEND)
                        .getInt(String.format("cid_%d", sid), 0) == 0;
                if (!isFirstCid) {
                    SharedPreferences switchPreferences = context.getApplicationContext()
                            .getSharedPreferences("abtestcenter_switch_config", Context.MODE_APPEND);
                    int aliveHours = switchPreferences.getInt(String.format("switch_alive_%d", sid), -1);
                    long lastTime = switchPreferences.getLong(String.format("last_time_%d", sid), 0L);
                    // expired once the configured number of hours has passed since the last report
                    boolean isExpire = aliveHours != -1 && lastTime != 0L
                            && (double) ((System.currentTimeMillis() - lastTime) / 3600000L) >= aliveHours;
                    // Elapsed time is cut to whole hours before the compare: with aliveHours 5,
                    // 4h59m gives 4 and is not expired, while 5h gives 5 and is. An aliveHours of
                    // -1 or a lastTime of 0 never counts as expired.
                    if (!isExpire) {
                        AbTestStats.uploadSwitchStatics(context, entrance, sid, abVersion, abGroup, false);
                        continue;
                    }
                }
                AbTestStats.uploadSwitchStatics(context, entrance, sid, abVersion, abGroup, true);
                Intent intent = new Intent(context, SchedulerStaticsService.class);
                intent.putExtra("sid", sid);
                // Any exception from starting the service is ignored, so the remaining sids are
                // still processed.
                try {
                    context.startService(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * http 请求回调监听
     */
    public static interface Listener {

        public void onResponse(String value);

        public void onException(THttpRequest httpRequest, int reason);

        public void onServerError(THttpRequest httpRequest, String value, int err);
    }

    /**
     * 请求sdk
     *
     * @throws AbTestException
     */
    public void request(final Listener callback) throws AbTestException {
        //hard code: read the cfg file to match the usage.
        Resources res = context.getResources();
        // getIdentifier returns 0 when the app defines no such string, so both overrides are
        // optional.
        int urlStringId = res.getIdentifier("cfg_commerce_ab_protocol", "string", context.getPackageName());
        int keyStringId = res.getIdentifier("cfg_commerce_ab_key", "string", context.getPackageName());

        if (urlStringId != 0) {
            String urlStr = res.getString(urlStringId);
            if (!TextUtils.isEmpty(urlStr)) {
                // Written to static fields, so the override holds for every later request in the
                // process, not just this instance.
                AbTestUrls.protocol = urlStr;
            }
        }

        if (keyStringId != 0) {
            String keyStr = res.getString(keyStringId);
            if (!TextUtils.isEmpty(keyStr)) {
                AbTestCrypto.key = keyStr;
            }
        }


        StringBuilder prefixBuilder = new StringBuilder();
        // The placeholders line up in order with the format arguments below; sdk_stat is always 1.
        prefixBuilder.append(AbTestUrls.protocol).append("?gzip=0&sid=%s&cid=%d&cversion=%d&local=%s&utm_source=%s&entrance=%d&cdays=%d&isupgrade=%d&aid=%s&sdk_stat=%d&pkgname=%s&user_from=%s&sv=4");

        // URLEncoder.encode needs non-null input, so sids, local, utmSource, androidId,
        // packageName and userFrom must all be set. The resulting requestUrl is also the cache key
        // and the URL sent with error stats.
        requestUrl = String.format(prefixBuilder.toString(), URLEncoder.encode(sids), cid, cversion, URLEncoder.encode(local),
                URLEncoder.encode(utmSource), entrance, cdays, isUpgrade, URLEncoder.encode(androidId), 1, URLEncoder.encode(packageName),
                URLEncoder.encode(userFrom));

        boolean cacheOk = false;
        try {
            // Also stores the instance in the static ArrayUtils.abTestStore field.
            AbTestStore cache = ArrayUtils.abTestStore = AbTestStore.getInstance(context);
            String value = cache.getValue(requestUrl);
            if (value != null) {
                cacheOk = true;
            }
        } catch (FileNotFoundException ex) {
            cacheOk = false;
        }

        // A non-empty cached body short-circuits: onResponse runs on the calling thread and no
        // request or stats follow.
        String cacheResponse = ArrayUtils.getCachedResponse(context, requestUrl);
        if (!TextUtils.isEmpty(cacheResponse)) {
            callback.onResponse(cacheResponse);
            return;
        }

        THttpRequest request = null;
        try {
            request = new THttpRequest(requestUrl, null, new IConnectListener() {

                @Override
                public void onStart(THttpRequest httpRequest) {
                    httpRequest.addHeader("User-Agent", "AbtestCenter-okhttp/1.0");
                }

                @Override
                public void onFinish(THttpRequest httpRequest, IResponse response) {
                    // The byte body is decoded with the platform default charset.
                    String value = new String((byte[]) response.getResponse());
                    int currentStatus = 0;
                    // If decryption throws, the raw body goes on to JSON parsing unchanged.
                    if (encrypted) {
                        try {
                            value = AbTestCrypto.decrypt(value);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    try {
                        // A body that isn't JSON, or lacks an integer status, is reported with
                        // errorCode and goes to onServerError.
                        JSONObject o = new JSONObject(value);
                        currentStatus = o.getInt("status");
                    } catch (JSONException e) {
                        AbTestStats.uploadRequestError(context, requestUrl, cid2, sids, value, String.valueOf(errorCode), false);
                        callback.onServerError(httpRequest, value, errorCode);
                        return;
                    }

                    // Only 2xx counts as success: status 200 saves, uploads and caches the body,
                    // while status 404 is reported and passed to onServerError as 404.
                    if (currentStatus >= 200 && currentStatus < 300) {
                        AbTestStats.saveResponse(context, sids, value);
                        AbTestStats.uploadResponse(context, sids, value);
                        callback.onResponse(value);

                        // Cached after the callback with the current time, so an exception thrown
                        // by onResponse skips caching.
                        ArrayUtils.saveCachedResponse(context, requestUrl, value, System.currentTimeMillis());
                    } else {
                        AbTestStats.uploadRequestError(context, requestUrl, cid2, sids, value, String.valueOf(currentStatus), true);
                        callback.onServerError(httpRequest, value, currentStatus);
                    }
                }

                @Override
                public void onException(THttpRequest httpRequest, int reason) {
                    // The numeric reason is sent as both the error body and the code.
                    AbTestStats.uploadRequestError(context, requestUrl, cid2, sids, String.valueOf(reason), String.valueOf(reason), false);
                    callback.onException(httpRequest, reason);
                }

                @Override
                public void onException(THttpRequest httpRequest, HttpResponse response, int err) {
                    // The body is read only when present; a failed read leaves it empty.
                    String value = "";
                    if (response != null && response.getEntity() != null) {
                        try {
                            value = EntityUtils.toString(response.getEntity());
                        } catch (IOException e) {
                        }
                    }
                    AbTestStats.uploadRequestError(context, requestUrl, cid2, sids, value, String.valueOf(err), false);
                    callback.onException(httpRequest, err);
                }
            });
        } catch (URISyntaxException e) {
            // A malformed URL is reported through onServerError with no request and code -1; no
            // stats are uploaded.
            callback.onServerError(null, e.getMessage(), -1);
            return;
        }
        request.setProtocol(0);

        // Lazily creates the shared AbTestClient; the second check inside the lock stops two
        // threads from both creating one.
        if (AbTestClient.instance == null) {
            synchronized (AbTestClient.class) {
                if (AbTestClient.instance == null) {
                    AbTestClient.instance = new AbTestClient(context);
                }
            }
        }
        HttpAdapter httpAdapter = AbTestClient.instance.httpAdapter;
        // Without an adapter the request is never queued and no callback fires.
        if (httpAdapter != null) {
            httpAdapter.addTask(request);
        }

        try {
            request.getUrl().toString();

            List<Header> headers = request.getHeader();
            if (headers != null && headers.size() > 0) {
                headers.toString();
            }

            HashMap<String, String> paramsMap = request.getParamMap();
            if (paramsMap != null && paramsMap.size() > 0) {
                paramsMap.toString();
            }


        } catch (Exception e) {

        }

    }


    /**
     * Most fields are set directly; build checks them and fills in context before constructing
     * AbTest.
     */
    public static class Builder {
        public String sids;
        public int cid;
        public int cid2;
        public int cversion;
        public String local;
        public String utmSource;
        public int entrance;
        public int cdays;
        public int isUpgrade;
        public String userFrom = "";
        public boolean encrypted;
        public Context context;

        public Builder() {
            super();
        }

        /**
         * set the sids
         */
        public Builder setSids(int[] sids) {
            // Joins the ids with commas and drops the trailing one: {3, 7} gives "3,7". An empty
            // array makes substring(0, -1) throw.
            StringBuilder builder = new StringBuilder();
            for (int sid : sids) {
                builder.append(sid + ",");
            }
            String ids = builder.toString();

            this.sids = ids.substring(0, ids.length() - 1);
            return this;
        }

        /**
         * set the entrance
         */
        public Builder setEntrance(Source source) {
            // A null source throws on the switch; if no source is ever set, entrance stays 0 and
            // build rejects it.
            switch (source) {
                case MAIN_PACKAGE:
                    entrance = 1;
                    break;
                case THEME:
                    entrance = 2;
                    break;
                case TEST:
                    entrance = 999;
                    break;
                default:
                    break;
            }
            return this;
        }

        /**
         * build the request object
         */
        public AbTest build(Context context) {
            // All checks run before context is stored, so a failed build leaves the builder's
            // context unchanged.
            if (sids == null || local == null) {
                throw new IllegalArgumentException("sid || local cannot be null");
            }

            if (cversion <= 0 || entrance <= 0 || cdays <= 0) {
                throw new IllegalArgumentException("cversion || entrance || cdays must bigger than 0");
            }

            if (cid <= 0 || cid2 <= 0) {
                throw new IllegalArgumentException("cid or cid2 isn's defined");
            }

            this.context = context;

            return new AbTest(this);
        }

        public static enum Source {
            MAIN_PACKAGE, THEME, TEST,
        }

    }


}

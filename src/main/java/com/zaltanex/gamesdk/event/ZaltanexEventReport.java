/*
 * Buffers analytics events in a local store through ZaltanexEventDao and uploads them in batches
 * over HTTP. send turns each event into JSON with the open id, the name, a millisecond timestamp
 * and the data map, stores it, and starts an upload once 30 or more events are queued or the event
 * before it is over an hour old. The static isUploading flag keeps a single batch in flight. The
 * server's "upload" field either deletes the sent batch or switches reporting off through
 * isNeedUpload, and uploadAll flushes whatever is stored without checking thresholds.
 */
package com.zaltanex.gamesdk.event;

import net.http.client.RequestDispatcher;
import net.http.client.ResponseCallback;
import net.http.client.call.RequestCall;
import net.http.client.request.Request;
import net.http.client.response.Response;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.DeviceBase64;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaltanexEventReport {

    public static String EVENT_HOST = "";
    /**
     * The DAO is created when the class loads, using GameSdkApi.sContext, so that context must be
     * set before this class is first touched.
     */
    public static ZaltanexEventDao mDao = new ZaltanexEventDao(GameSdkApi.sContext);
    /**
     * Set when a request is queued and cleared in both callback paths. send and uploadAll skip
     * uploading while it is true.
     */
    public static boolean isUploading = false;
    public static boolean isNeedUpload = true;

    /**
     * Returns 0 when the text is not JSON or has no "time" field, because optLong defaults to 0.
     */
    public static long getTimeFromData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return json.optLong("time");
        } catch (JSONException e) {
            PrintLog.e("zaltanexEvent", e.getMessage());
        }
        return 0;
    }

    public static void isNeedUpload(boolean isNeed) {
        isNeedUpload = isNeed;
    }

    /**
     * Copies each entry into a flat JSON object. It returns null if a put throws JSONException,
     * and in that case send stores a null "data".
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json;
        } catch (JSONException e) {
            PrintLog.e("zaltanexEvent", e.getMessage());
        }

        return null;
    }

    public static void send(String type, Map<String, String> data) {
        // Once reporting is off, events are dropped rather than stored.
        if (!isNeedUpload) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("id", OpenId.getOpenId());
            event.put("name", type);
            event.put("time", System.currentTimeMillis());

            event.put("data", mapToJson(data));
            mDao.insert(event.toString());

            // queryAll reads back the whole buffer, including the event just inserted, so size is
            // always at least 1 here.
            List<String> datas = mDao.queryAll();
            int size = datas.size();

            boolean isTimeout = false;
            if (size >= 2) {
                // The index size - 2 is the event stored just before the new one. For example, if
                // the previous event is at time T and now is T + 3,700,000 ms, the gap exceeds
                // 3,600,000 and two events are enough to upload. An unparsable previous event
                // yields time 0, which always counts as timed out.
                long time = getTimeFromData(datas.get(size - 2));
                // more than one hour since the previous event
                if (System.currentTimeMillis() - time > 3600000L) {
                    isTimeout = true;
                }
            }
            PrintLog.d("zaltanexEvent", "sise :  " + size + ",data : " + datas);
            if (!isUploading) {
                if (size >= 30 || isTimeout) {
                    upload(datas);
                }
            }
        } catch (JSONException e) {
            PrintLog.e("zaltanexEvent", e.getMessage());
        }

    }

    public static void upload(final List<String> data) {
        // The host is set on every call, before the request is built.
        EVENT_HOST = "http://analytics.game.example";
        isUploading = true;

        String device = DeviceBase64.base64(GameSdkApi.sContext);
        Request.Builder builder = HttpUtil.post();
        builder.url(EVENT_HOST);
        builder.urlExtension = "/events";
        builder.headers.put("Content-Type", "application/json");
        builder.params.put("device", device);
        // List.toString joins the stored JSON strings inside brackets with ", ", so the body reads
        // as a JSON array of events.
        builder.content = data.toString();
        Request post = builder.build();
        RequestCall call = new RequestCall(post, new ResponseCallback() {

            @Override
            public void onError(Exception e) {
                PrintLog.e("zaltanexEvent", "e" + e.getMessage());
                // On error the batch stays in the store for a later retry. Only when the attempted
                // batch held more than 10000 events is the whole store cleared.
                if (data.size() > 10000) {
                    mDao.deleteAll();
                }
                isUploading = false;
            }

            @Override
            public void onComplete(Response response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body);

                        // A missing or false "upload" disables all later reporting. True deletes
                        // exactly the events that were sent, so events added during the request
                        // remain queued.
                        boolean isUpload = json.optBoolean("upload");
                        if (!isUpload) {
                            isNeedUpload = false;
                        } else {
                            mDao.delete(data);
                        }
                    } catch (JSONException e) {
                        PrintLog.e("zaltanexEvent", e.getMessage());
                    }
                }

                // This runs whether or not the response succeeded.
                if (data.size() > 10000) {
                    mDao.deleteAll();
                }
                isUploading = false;
            }
        });
        RequestDispatcher.getInstance().enqueue(call);
    }

    public static void uploadAll() {
        try {
            List<String> evs = mDao.queryAll();
            // Nothing is sent while a batch is in flight or the store is empty. Any exception is
            // swallowed.
            if (!isUploading && evs.size() != 0) {
                upload(evs);
                PrintLog.d("GameEvent", "event upload");
            }
        } catch (Exception e) {
        }

    }
}

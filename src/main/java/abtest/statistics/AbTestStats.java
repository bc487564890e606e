/*
 * Builds "||"-joined A/B records and hands them to the statistics SDK. It also keeps an answer's
 * switch_alive hours in shared preferences, once per sid. Each upload method fixes the field order
 * of one record type. saveResponse parses the answer and writes one preference entry for each
 * comma-separated sid.
 */
package abtest.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.statistic.StatisticsManager;

import org.json.JSONObject;

/**
 * The A/B client's statistic records ("||" between fields) and the switch hours of an answer.
 */
public class AbTestStats {

    public static void uploadSwitchStatics(Context context, int entrance, int sid, int abVersion, int abGroup, boolean isNew) {
        // isNew is sent as 1 or 0, and the record ends with the current time in milliseconds, e.g.
        // "ab_switch||2||7||3||1||1||<millis>".
        upload(context, "ab_switch||" + entrance + "||" + sid + "||" + abVersion + "||" + abGroup + "||" + (isNew ? 1 : 0)
                + "||" + System.currentTimeMillis());
    }

    public static void uploadRequestError(Context context, String url, int cid2, String sids, String value, String code, boolean statusError) {
        // Fields go in as given, so a null string appears as "null"; statusError becomes 1 or 0.
        upload(context, "ab_error||" + url + "||" + cid2 + "||" + sids + "||" + value + "||" + code + "||" + (statusError ? 1 : 0));
    }

    public static void uploadResponse(Context context, String sids, String value) {
        upload(context, "ab_response||" + sids + "||" + value);
    }

    /** Keeps the answer's "switch_alive" hours (top level, else in "datas") for each sid; none keeps nothing. */
    public static void saveResponse(Context context, String sids, String value) {
        try {
            JSONObject answer = new JSONObject(value);
            // The fallback is computed before optInt runs, so "datas" is read whenever it is
            // present, even when the top level has switch_alive; the top-level value still wins.
            int aliveHours = answer.optInt("switch_alive", answer.has("datas") ? answer.getJSONObject("datas").optInt("switch_alive") : 0);
            // Zero, or no value anywhere, leaves the stored hours untouched.
            if (aliveHours == 0) {
                return;
            }
            SharedPreferences.Editor editor = context.getApplicationContext()
                    .getSharedPreferences("abtestcenter_switch_config", Context.MODE_PRIVATE).edit();
            // E.g. sids "4,9" writes switch_alive_4 and switch_alive_9, both with the same hours.
            for (String sid : sids.split(",")) {
                editor.putInt("switch_alive_" + sid, aliveHours);
            }
            // apply() writes in the background; bad JSON or null sids ends in the catch, and
            // nothing is stored.
            editor.apply();
        } catch (Exception e) {
        }
    }

    private static void upload(Context context, String record) {
        StatisticsManager.getInstance(context).upLoadStaticData(record);
    }
}

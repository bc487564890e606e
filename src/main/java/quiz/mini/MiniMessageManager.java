/*
 * Picks which stored mini-activity message to show, based on whole hours since the recorded app
 * start, and opens MiniActivity for it. selectMessage parses the saved JSON array and a 1-based
 * progress index from preferences, fills content, title code and image URL, and then calls
 * loadImageAndShow. Image messages (title code 2) first download a bitmap through the shared
 * Volley queue. launchMiniActivity saves index+1, so each launch moves the saved progress past the
 * message it shows.
 */
package quiz.mini;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import base.game.tools.android.util.GameUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import app.core.AppInitializer;
import com.welbelio.quizdom.trivia.quiz.GameApplication;
import com.welbelio.quizdom.trivia.quiz.mini.MiniActivity;
import app.sdk.bridge.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniMessageManager {
    public static MiniMessageManager instance;
    public boolean loadingImage;
    public Bitmap image;
    public Context context = GameApplication.getAppContext();
    public String imageUrl;
    public int titleCode;
    public String content;
    public int index;
    public PrefsHelper prefs = PrefsHelper.getInstance();
    public JSONArray messages;

    public static MiniMessageManager getInstance() {
        synchronized (MiniMessageManager.class) {
            if (instance == null) {
                instance = new MiniMessageManager();
            }

            return instance;
        }
    }

    public void selectMessage(long time) {
        String data = this.prefs.prefs.getString("key_mini_activity_data", "");
        if (!data.equals("")) {
            // 1-based position of the next message to show; the default of 1 means none has been
            // shown yet.
            this.index = this.prefs.prefs.getInt("key_mini_data_index", 1);

            int length;
            try {
                this.messages = new JSONArray(data);
                length = this.index;
                int arrayLength = this.messages.length();
                // An index past the array's end means every message has been used, so nothing is
                // selected.
                if (length > arrayLength) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Whole hours since the stored start time, by integer division: 9000000 ms elapsed
            // gives 2. If no start time is stored, the base is 0.
            long elapsedHours = (time - this.prefs.prefs.getLong("key_start_app_time", 0L)) / 3600000L;

            try {
                length = this.messages.length();
                int[] arr = new int[length];

                for (int i = 0; i < this.messages.length(); ++i) {
                    JSONObject message = this.messages.getJSONObject(i);
                    // Each message's offline_duration, in hours, is placed by its 1-based
                    // msg_ordinal. An ordinal outside 1..length or a non-numeric field throws; the
                    // catch below handles it and nothing is shown.
                    arr[Integer.parseInt(message.optString("msg_ordinal")) - 1] = Integer.parseInt(message.optString("offline_duration"));
                }

                // Position of the first message whose offline duration has not elapsed yet
                for (int i = length - 1; i >= 0; --i) {
                    if (elapsedHours < arr[i]) {
                        length = i;
                    }
                }

                // For example, with durations [2,5,10] and 6 hours, the loop leaves 2, so with
                // index 1 or 2 the second message is shown and index becomes 2. At 1 hour it
                // leaves 0, which is below any index, so nothing is shown.
                if (length < this.index) {
                    int offlineHours = arr[this.index - 1];
                } else {
                    this.index = length;
                    JSONObject message = this.messages.getJSONObject(length - 1);
                    this.content = message.optString("msg_content");
                    // msg_title must be numeric; otherwise the catch ends the selection before any
                    // launch.
                    this.titleCode = Integer.parseInt(message.optString("msg_title"));
                    this.imageUrl = message.optString("publish_img");
                    this.loadImageAndShow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void launchMiniActivity() {
        // The index after this message is saved so that the next selection moves on.
        this.prefs.prefs.edit().putInt("key_mini_data_index", this.index + 1).apply();
        Intent intent = new Intent(this.context, MiniActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        GameUtils.logEvent("qd_callback_show", "", String.valueOf(this.index), String.valueOf(this.titleCode), "");
    }

    public final void loadImageAndShow() {
        // Title code 2 needs its image before launch; every other code launches at once.
        if (this.titleCode == 2) {

            if (this.imageUrl.equals("")) {
                return;
            }

            // Skips while a download is in flight, so repeated selections don't queue duplicate
            // requests.
            if (this.loadingImage) {
                return;
            }

            this.loadingImage = true;
            // Zero width and height decode without resizing; RGB_565 uses two bytes per pixel
            // instead of four.
            ImageRequest request = new ImageRequest(this.imageUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Bitmap bitmap = (Bitmap) response;
                    MiniMessageManager.this.loadingImage = false;
                    MiniMessageManager.this.image = bitmap;
                    // The activity opens only when a bitmap arrived, and it can use it through the
                    // image field.
                    if (bitmap != null) {
                        MiniMessageManager.this.launchMiniActivity();
                    }
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download only clears the flag, so the saved index stays unchanged
                    // and a later selection can try again.
                    MiniMessageManager.this.loadingImage = false;
                }
            });
            AppInitializer.getInstance().getVolleyQueue().add(request);
        } else {
            this.launchMiniActivity();
        }

    }
}

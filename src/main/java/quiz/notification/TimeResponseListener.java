/*
 * Volley callback for the server time request. It stores the returned time, also records it as the
 * app start time while the game activity exists, and then has MiniMessageManager choose a message
 * by that time.
 */
package quiz.notification;

import com.android.volley.Response;

import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationMessageReceiver;
import quiz.mini.MiniMessageManager;

import org.json.JSONObject;

public class TimeResponseListener implements Response.Listener {
    public final NotificationMessageReceiver receiver;

    public TimeResponseListener(NotificationMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject)response;
        jsonObject.toString();
        // A response without a currentTime field yields 0, and that 0 is stored and passed on like
        // any other time.
        long serverTime = jsonObject.optLong("currentTime");
        this.receiver.preferenceManager.setServerTime(serverTime);
        if (UnityPlayerActivity.instance != null) {
            this.receiver.preferenceManager.setStartAppTime(serverTime);
        }

        MiniMessageManager.getInstance().selectMessage(serverTime);
    }
}

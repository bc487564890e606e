/*
 * Volley error listener that drops every request error; it ignores the receiver it is given and
 * changes no state.
 */
package quiz.notification;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationMessageReceiver;

public class ErrorIgnoringListener implements Response.ErrorListener {
    public ErrorIgnoringListener(NotificationMessageReceiver receiver) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}

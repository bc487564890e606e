/*
 * Singleton on the application context that sets up notification delivery. It provides a broadcast
 * receiver for screen-on, screen-off and unlock events plus a custom alarm action, and a one-off
 * background run of the notification work. From API 26 that work runs as a JobScheduler job; below
 * that level the notification service is started directly.
 */
package quiz.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welbelio.quizdom.trivia.quiz.GameApplication;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationJobService;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationMessageReceiver;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationService;

public class NotificationScheduler {
    public static NotificationScheduler instance;
    public Context context = GameApplication.getAppContext();

    public NotificationMessageReceiver receiver;

    public NotificationScheduler() {
    }

    public static NotificationScheduler getInstance() {
        synchronized(NotificationScheduler.class) {
            if(instance == null) {
                instance = new NotificationScheduler();
            }
            return instance;
        }
    }

    public void registerScreenReceiver() {
        // Each call creates and registers a new receiver, and the field keeps only the latest one.
        receiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.welbelio.quizdom.trivia.quiz.ALARM");
        context.registerReceiver(receiver, filter);
    }

    public void scheduleNotificationJob() {
        try {
            // The work is posted to the main looper; the catch covers only the post call, not
            // errors thrown later inside run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // From API 26 the platform restricts starting background services, so this
                    // branch schedules a job instead.
                    if (Build.VERSION.SDK_INT >= 26) {
                        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                        // Job id 0: scheduling again with the same id replaces the pending job
                        // instead of adding a second one.
                        JobInfo.Builder builder = new JobInfo.Builder(
                                0,
                                new ComponentName(context, NotificationJobService.class)
                        );
                        // The job runs no sooner than 5 s and no later than 10 s after scheduling;
                        // on retry, the wait grows linearly from 5 s (5, 10, 15 s and so on).
                        builder.setMinimumLatency(5000);
                        builder.setOverrideDeadline(10000);
                        builder.setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_LINEAR);
                        jobScheduler.schedule(builder.build());
                    } else {
                        Intent intent = new Intent(context, NotificationService.class);
                        context.startService(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs a background thread named "freegame-handler", started in the static initializer, and
 * exposes a Handler on its looper. Runnables posted to that handler run on this thread, because
 * Handler runs a message's callback before handleMessage.
 */
package app.thread.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executors;

/**
 * 后台线程
 */
public class BackgroundHandler {

    public static HandlerThread handlerThread = new HandlerThread("freegame-handler");
    public static Handler handler;

    static {
        Executors.newCachedThreadPool(new CommonThreadFactory());
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        handler = new BackgroundHandler.MessageHandler(handlerThread.getLooper());
    }

    public static class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}

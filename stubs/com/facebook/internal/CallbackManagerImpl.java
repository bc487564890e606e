package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManagerImpl: routes each activity result by request code
 * to the callback registered last for it. OK with an "error" extra is an error, OK otherwise a
 * success, any other result a cancel.
 */
public class CallbackManagerImpl implements CallbackManager {

    public abstract static class Callback<RESULT> {
        private final FacebookCallback<RESULT> callback;

        public Callback(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        protected abstract RESULT parse(Intent data);

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(parse(data));
            }
        }
    }

    private final Map<Integer, Callback<?>> callbacks = new HashMap<>();

    public void registerCallbackImpl(int requestCode, Callback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.deliver(resultCode, data);
        return true;
    }
}

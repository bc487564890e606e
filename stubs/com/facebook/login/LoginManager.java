package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: starts the Facebook login dialog for a result
 * (request code 0xface). An OK result's extras (access_token, user_id, permissions,
 * declined_permissions) become the current AccessToken.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallbackImpl(REQUEST_CODE,
                new CallbackManagerImpl.Callback<LoginResult>(callback) {
                    @Override
                    protected LoginResult parse(Intent data) {
                        AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"),
                                data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"),
                                data.getStringArrayListExtra("declined_permissions"), null);
                        AccessToken.setCurrentAccessToken(accessToken);
                        return new LoginResult(accessToken);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Publish and read logins take the same path here, while the SDK throws FacebookException
        // when a permission is not of the requested kind.
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(FacebookDialogBase.ACTION).setPackage(FacebookDialogBase.FACEBOOK_PACKAGE);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the access token is cleared here, while the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

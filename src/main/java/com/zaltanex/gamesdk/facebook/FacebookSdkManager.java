/*
 * Wraps the Facebook Android SDK for the game SDK: login, permission requests, photo and link
 * sharing, app invites, opening a page and fetching friends. The static CallbackManager made by
 * init receives the callbacks that the share dialogs, the invite dialog and LoginManager register
 * here. The host Activity must pass its onActivityResult data to loginResultHandler, or none of
 * those callbacks fire. Login either reuses the current access token or runs the SDK login flow
 * first. Either way it trades the Facebook user id for a game token and openid on TaskExecutor,
 * then answers on the UI thread. Login, share and invite outcomes go both to the caller's callback
 * and to Protocol104T574.upload.
 */
package com.zaltanex.gamesdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookLoginCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.operation.authorize.Oauth2;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.util.TaskExecutor;

/**
 * Every member is static, so all state lives in sCallbackManager and in the SDK's own singletons
 * such as LoginManager and AccessToken; nothing needs to be instantiated.
 */
public class FacebookSdkManager {
    public static final String TAG = "facebook";
    public static final int LOGIN_CODE_IS_LOGIN = 0;            // 已登陆
    public static final int LOGIN_CODE_TOKEN_ERROR = 1;         // token 获取错误
    public static final int LOGIN_CODE_OPENID_ERROR = 2;        // openId 获取失败
    public static final int LOGIN_CODE_OTHER = 3;               // 其他错误
    /**
     * Passed as the error code by getFriends when FacebookSdkHelper.isLoggedIn() is false; the
     * positive codes above go to FacebookLoginCallback.onFailure.
     */
    public static final int IS_NOT_LOGIN = -1;                  // 未登陆

    /**
     * Graph permission names; login requests public_profile and user_friends together as read
     * permissions.
     */
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    public static final String LOGIN_ERROR_IS_LOGIN = "isLoggedIn";

    /**
     * These messages are always paired with codes 1 and 2, in the callback and in the failure
     * upload.
     */
    public static final String TOKEN_ERROR = "token is null";
    public static final String OPENID_ERROR = "openid is null";
    public static final String AVATAR_FORMAT = "http://graph.facebook.com/%s/picture";

    public static final String OBJECT_PARAM = "object";

    /**
     * Stays null until init runs; loginResultHandler ignores results while it is null.
     */
    public static CallbackManager sCallbackManager;

    /**
     * The context argument is not used. A second call replaces the manager, so callbacks
     * registered on the old one stop receiving results once loginResultHandler forwards to the new
     * one.
     */
    public static void init(Context context) {
        sCallbackManager = new CallbackManagerImpl();
        PrintLog.d(TAG, "facebook init success");
    }

    /**
     * Runs three network steps on TaskExecutor: Oauth2 turns the Facebook user id into a game
     * token, OpenId turns that token into an openid, and the helper fetches the user's profile.
     * Callbacks and uploads then run on the activity's UI thread. If either the token or the
     * openid comes back empty, the Facebook session is logged out.
     */
    public static void loginWithAccessToken(final Activity activity, final AccessToken accessToken, final FacebookLoginCallback facebookLoginCallback) {
        final String uid = accessToken.getUserId();
        PrintLog.d(TAG, "facebook Permissions：" + accessToken.getPermissions());
        PrintLog.d(TAG, "facebook DeclinedPermissions：" + accessToken.getDeclinedPermissions());

        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty token skips both the openid and the profile lookups and goes
                // straight to the token-failure branch below.
                final String token = Oauth2.facebookAuthorize(uid);
                if (!TextUtils.isEmpty(token)) {
                    final String openid = OpenId.openIdWithHttp(token);
                    // userInfo may be null; the user is still returned with its token and openid,
                    // just without a name, avatar or Facebook id.
                    final JSONObject userInfo = FacebookSdkHelper.getUserInfo(accessToken);
                    final ZaltanexUser finalZaltanexUser = new ZaltanexUser();

                    finalZaltanexUser.setAccessToken(token);

                    if (userInfo != null) {
                        try {
                            String id = userInfo.getString("id");
                            String name = userInfo.getString("name");
                            String avatarUrl = String.format(AVATAR_FORMAT, id);
                            finalZaltanexUser.setName(name);
                            finalZaltanexUser.setAvatarUrl(avatarUrl);
                            finalZaltanexUser.setFacebookId(id);
                            PrintLog.d(TAG, "id : " + id + ",name : " + name + ",avatarUrl : " + avatarUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // openid is tested only inside this UI-thread runnable, so the success and
                    // failure callbacks both run on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(openid)) {
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "1");
                                if (facebookLoginCallback != null) {
                                    // The openid is attached only when a callback exists, because
                                    // otherwise the user object is never handed out.
                                    finalZaltanexUser.setOpenId(openid);
                                    facebookLoginCallback.onSuccess(finalZaltanexUser);
                                }
                            } else {
                                if (facebookLoginCallback != null) {
                                    facebookLoginCallback.onFailure(LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                }
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "0", LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                // LoginManager.logOut clears the SDK's current access token and
                                // profile after the openid failure has been reported.
                                logout();
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Token failure is uploaded with code 1 before the callback runs, the
                            // reverse of the openid branch, and is followed by a logout.
                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "0", LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            if (facebookLoginCallback != null) {
                                facebookLoginCallback.onFailure(LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            }
                            logout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends only the Facebook SDK session; the game token stored in earlier ZaltanexUser objects is
     * not touched here.
     */
    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The callback is registered on the shared manager before the login flow starts, and the
     * result arrives only through loginResultHandler.
     */
    public static void facebookRequestPublishPermissions(Activity activity, List<String> permissions, FacebookPermissionRequestCallback callback) {
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, callback);
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    public static void facebookRequestReadPermissions(Activity activity, List<String> permissions, FacebookPermissionRequestCallback callback) {
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Returns true only when a current token exists and its granted set holds every requested
     * name; an empty list returns true whenever any token exists. Declined permissions play no
     * part.
     */
    public static boolean checkPermissions(List<String> permissions) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            PrintLog.d(TAG, "facebook permissions：" + accessToken.getPermissions());
        }
        return accessToken != null && accessToken.getPermissions().containsAll(permissions);
    }

    /**
     * The callback is registered before the dialog is shown. If ShareDialog.canShow for photo
     * content is false, nothing is shown and neither the callback nor the upload ever runs. The
     * upload values are "1" on success, "3" on cancel and "0" on error, the same as share and
     * invite.
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap, final FacebookShareCallback facebookShareCallback) {
        FacebookDialogBase shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });
        // The check is made per content class; the photo variant can be unavailable on a device
        // where the link variant still shows.
        if (ShareDialog.canShow(com.facebook.share.model.SharePhotoContent.class)) {
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
            photoBuilder.setBitmap(bitmap);
            SharePhoto photo = photoBuilder.build();
            SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
            // The photo added to the content is a second SharePhoto built from the first one
            // through readFrom.
            contentBuilder.addPhoto(new SharePhoto.Builder().readFrom(photo).build());
            shareDialog.show(contentBuilder.build());
        }
    }

    /**
     * Builds ShareLinkContent whose content URL comes from shareUriStr. The callback and the
     * upload codes are the same as in shareBitmap, and the call does nothing when the link dialog
     * cannot show.
     */
    public static void share(Activity activity, String showTitle, String shareText, String imageUrl, String shareUriStr, final FacebookShareCallback facebookShareCallback) {
        FacebookDialogBase shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });
        if (ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
            ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
            // the image URL is parsed but not applied to the content
            Uri.parse(imageUrl);
            // shareUriStr must be non-null, because Uri.parse throws NullPointerException on null.
            linkBuilder.setContentUrl(Uri.parse(shareUriStr));
            shareDialog.show(linkBuilder.build());
        }
    }

    /**
     * Shows an AppInviteDialog for the given app link and preview image. Its outcome goes to
     * Protocol104T574.Type.facebook_invite with the same "1", "3" and "0" values the share paths
     * use.
     */
    public static void invite(Activity activity, String url, String previewImageUrl, final FacebookInviteCallback facebookInviteCallback) {
        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "1");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "3");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onFailure(error.getMessage());
                }
            }
        });

        // When canShow() is false, no dialog appears and the caller's callback is never called.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            appInviteDialog.show(content);
        }
    }

    /**
     * With a current session, it skips the dialog and makes no third_login_opt upload. Otherwise
     * it registers a LoginManager callback and starts a read-permission login. A successful login
     * continues in loginWithAccessToken exactly like the cached-token path. SDK errors reach the
     * caller as LOGIN_CODE_OTHER and are not uploaded.
     */
    public static void login(final Activity activity, final FacebookLoginCallback facebookLoginCallback) {
        if (FacebookSdkHelper.isLoggedIn()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            loginWithAccessToken(activity, accessToken, facebookLoginCallback);
        } else {
            // Registration must come before logInWithReadPermissions so the result, routed through
            // sCallbackManager by loginResultHandler, reaches this callback.
            LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    final AccessToken accessToken = loginResult.getAccessToken();
                    loginWithAccessToken(activity, accessToken, facebookLoginCallback);
                }

                @Override
                public void onCancel() {
                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "3");
                    if (facebookLoginCallback != null) {
                        facebookLoginCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException exp) {
                    PrintLog.d(TAG, "FacebookException : " + exp.getMessage());
                    if (facebookLoginCallback != null) {
                        facebookLoginCallback.onFailure(LOGIN_CODE_OTHER, exp.getMessage());
                    }
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_USER_FRIENDS));
            // Uploaded right after the login flow starts, before any result, so "1" here marks the
            // attempt and not a success.
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "1");
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult. Every result is forwarded, and the
     * manager dispatches only those whose request code has a registered callback.
     */
    public static void loginResultHandler(int requestCode, int resultCode, Intent data) {
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
            PrintLog.d(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);
        }
    }

    public static void startFBPage(Activity activity, String pageId) {
        try {
            //跳转avtivity
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + pageId));
            activity.startActivity(intent);
        }
    }

    /**
     * A null listener returns at once with no request. Without a session the listener gets -1
     * synchronously. Otherwise it requests the user's friends with fields id and name. The helper
     * processes the array on TaskExecutor and the result is posted back to the main looper. Codes:
     * 404 for a null array, 402 for FacebookGetFriendsException, 400 for a null list or any other
     * exception.
     */
    public static void getFriends(final FacebookGetFriendsCallback listener) {
        if (listener == null) {
            return;
        }
        if (!FacebookSdkHelper.isLoggedIn()) {
            listener.onFailure("please login before getFriends", IS_NOT_LOGIN);
            PrintLog.d(TAG, "please login before getFriends");
            return;
        }

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        final GraphRequest.GraphJSONArrayCallback graphCallback = new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(final JSONArray jsonArray, GraphResponse response) {
                if (jsonArray != null) {
                    // Bound to the main looper whatever thread delivers the graph callback, so
                    // every posted listener call below runs on the main thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    PrintLog.d(TAG, "jsonArray: " + jsonArray.toString());

                    TaskExecutor.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Friends are saved before they are mapped to users, so an
                                // exception from either call skips onSuccess and is reported
                                // through the catch blocks instead.
                                FacebookSdkHelper.saveFriendsOpenIds(jsonArray);

                                final List<ZaltanexUser> zaltanexUsers = FacebookSdkHelper.getFriendsOpenId(jsonArray);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null list from the helper is reported as code 400, the
                                        // same code as an unexpected exception.
                                        if (zaltanexUsers == null) {
                                            PrintLog.e(TAG, "服务器异常: 400");
                                            listener.onFailure("服务器异常", 400);
                                        } else {
                                            PrintLog.d(TAG, "onSuccess");
                                            listener.onSuccess(zaltanexUsers);
                                        }
                                    }
                                });
                            } catch (FacebookGetFriendsException exp) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(exp.getMessage(), 402);
                                    }
                                });
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(e.getMessage(), 400);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    PrintLog.e(TAG, "jsonArray is null: 404");
                    // This failure is reported directly on the thread that delivered the graph
                    // callback, without the main-looper handler.
                    listener.onFailure("jsonArray is null", 404);
                }
            }
        };

        final GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, graphCallback);
        Bundle params = new Bundle();
        // Restricts the Graph response to each friend's id and name, the only fields the helper is
        // given here.
        params.putString("fields", "id,name");
        request.setParameters(params);

        // the request is started from the main thread
        String currentThread = Thread.currentThread().getName();
        PrintLog.d(TAG,"currentThread : " +currentThread);
        // The thread check compares names: any thread not named "main" posts executeAsync to the
        // main looper, so the request is always started from the main thread.
        if (!"main".equals(currentThread)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.executeAsync();
                }
            });
        } else {
            request.executeAsync();
        }
    }

}

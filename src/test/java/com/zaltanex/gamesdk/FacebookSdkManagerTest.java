/*
 * Drives FacebookSdkManager and FacebookDataHelper with HttpUtil.HOST and GraphRequest.baseUrl
 * both pointed at a LocalServer, whose replies are keyed by path as "status body". Dialog flows
 * run as the SDK expects: the manager starts an activity for result, the test reads the started
 * intent, then passes a result to loginResultHandler. A Recorder turns whichever callback fires
 * into one string. Asynchronous calls are awaited with StartTestBase.await until Recorder.result
 * is set. Static SDK state, the current access token and the statistic records, is cleared before
 * each test.
 */
package com.zaltanex.gamesdk;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import com.cs.statistic.StatisticsManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.pref.ConfigProvider;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.facebook.FacebookDataHelper;
import com.zaltanex.gamesdk.facebook.FacebookSdkManager;
import com.zaltanex.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookLoginCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.http.HttpUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The account server and Graph are this machine's LocalServer. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSdkManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameSdkApi.init(app);
        // ConfigProvider is registered under the package name plus .metadata.provider, after
        // GameSdkApi.init has been given the app.
        Robolectric.setupContentProvider(ConfigProvider.class, app.getPackageName() + ".metadata.provider");
        server = new LocalServer();
        HttpUtil.HOST = server.url();
        GraphRequest.baseUrl = server.url();
        // The default replies make login succeed, with token t1, openid o1 and Graph user 42 named
        // Ann; tests replace single paths to make one step fail.
        server.replies.put("/oauth2/facebook", "200 {\"access_token\":\"t1\"}");
        server.replies.put("/openid", "200 {\"openid\":\"o1\"}");
        server.replies.put("/me", "200 {\"id\":\"42\",\"name\":\"Ann\"}");
        AccessToken.setCurrentAccessToken(null);
        // Cleared under the same lock the readers take.
        synchronized (StatisticsManager.records) {
            StatisticsManager.records.clear();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginGoesThroughTheDialogAndTheAccountServer() throws Exception {
        // A full login returns the openid, the exchanged token, the Graph name, an avatar URL
        // built from the Facebook id, and the id itself.
        assertEquals("login o1 t1 Ann http://graph.facebook.com/42/picture 42", login(token()));
        assertTrue(stat("third_login_opt||1"));
        // The first request the server saw is the token exchange, with the Facebook user id as
        // uid.
        assertTrue(server.requests.poll().startsWith("POST /oauth2/facebook?uid=42 "));
        assertTrue(stat("third_login_state||1"));
    }

    @Test
    public void loginFailuresReachTheCallbackAndLogOut() throws Exception {
        // Each failing step has its own code: an empty openid reply gives 2, a 500 from the token
        // exchange gives 1, and an error extra gives 3; the first two also clear the access token,
        // and a null result is a cancel.
        server.replies.put("/openid", "200 {}");
        assertEquals("failure 2 openid is null", login(token()));
        assertNull(AccessToken.getCurrentAccessToken());
        server.replies.put("/oauth2/facebook", "500 {}");
        assertEquals("failure 1 token is null", login(token()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(stat("third_login_state||0||1||token is null"));
        assertEquals("failure 3 denied", login(new Intent().putExtra("error", "denied")));
        assertEquals("cancel", login(null));
        assertTrue(stat("third_login_opt||3"));
    }

    @Test
    public void aKeptSessionLogsInWithoutTheDialog() throws Exception {
        // With a current token and a stored openid no dialog is started, yet the result still
        // holds t1 from the token exchange.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "42", null, null, null));
        Pref.put("zaltanex_openid", "o1");
        FacebookSdkManager.login(activity, recorder);
        await(() -> recorder.result != null);
        assertNull(started());
        assertTrue(recorder.result.startsWith("login o1 t1"));
    }

    @Test
    public void permissionRequestsStartTheLoginDialogAndCheckTheToken() {
        // The requested permissions travel in the started intent; RESULT_OK with token() grants
        // those in token(), so only they pass checkPermissions.
        FacebookSdkManager.facebookRequestPublishPermissions(activity, Arrays.asList("publish_actions"), recorder);
        assertEquals(Arrays.asList("publish_actions"), started().intent.getStringArrayListExtra("permissions"));
        assertEquals("permission success", result(64206, Activity.RESULT_OK, token()));
        assertTrue(FacebookSdkManager.checkPermissions(Arrays.asList("public_profile", "publish_actions")));
        assertFalse(FacebookSdkManager.checkPermissions(Arrays.asList("user_friends")));

        // A cancelled read request reports failure, and after logout even an empty list fails the
        // check.
        FacebookSdkManager.facebookRequestReadPermissions(activity, Arrays.asList("user_friends"), recorder);
        assertEquals("permission failure", result(64206, Activity.RESULT_CANCELED, null));
        FacebookSdkManager.logout();
        assertFalse(FacebookSdkManager.checkPermissions(Collections.<String>emptyList()));
    }

    @Test
    public void shareAndInviteUseTheFacebookAppWhenItIsInstalled() {
        // Without the Facebook app installed, share starts nothing; once its package is installed
        // through the shadow package manager, the next share starts the dialog with the link.
        FacebookSdkManager.share(activity, "title", "text", "http://img.example/a.png", "http://game.example/x", recorder);
        assertNull(started());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);

        FacebookSdkManager.share(activity, "title", "text", "http://img.example/a.png", "http://game.example/x", recorder);
        assertEquals("http://game.example/x", started().intent.getStringExtra("link"));
        assertEquals("share p1", result(64207, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1")));
        assertTrue(stat("facebook_share||1"));

        FacebookSdkManager.shareBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), recorder);
        assertEquals(1, started().intent.getIntExtra("photos", 0));
        // An error extra fails the share even in a RESULT_OK result, and it is recorded as state
        // 0.
        assertEquals("share failure busy", result(64207, Activity.RESULT_OK, new Intent().putExtra("error", "busy")));
        assertTrue(stat("facebook_share||0"));

        FacebookSdkManager.invite(activity, "http://game.example/app", "http://img.example/p.png", recorder);
        // Invite starts with its own request code, and a cancel reaches onCancel.
        assertEquals(64213, started().requestCode);
        assertEquals("cancel", result(64213, Activity.RESULT_CANCELED, null));
        assertTrue(stat("facebook_invite||3"));
    }

    @Test
    public void startFBPageOpensThePage() {
        FacebookSdkManager.startFBPage(activity, "123");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void getFriendsGivesFriendsWithOpenIdsOrTheErrorCode() throws Exception {
        // The codes follow the step that fails: -1 when not logged in, 404 with no /me/friends
        // reply, 402 for a 500 on the openid lookup, 400 for an empty body.
        assertEquals("friends failure -1", friends());
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "42", null, null, null));
        Pref.put("zaltanex_openid", "o1");
        assertEquals("friends failure 404", friends());
        server.replies.put("/me/friends", "200 {\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\",\"name\":\"Cy\"}]}");
        server.replies.put("/friends/openid", "500 {}");
        assertEquals("friends failure 402", friends());
        server.replies.put("/friends/openid", "200 {}");
        assertEquals("friends failure 400", friends());
        // Only friends marked exists are returned, and each openid found is stored under that
        // friend's Facebook id.
        server.replies.put("/friends/openid", "200 {\"7\":{\"exists\":true,\"openid\":\"o7\"},\"8\":{\"exists\":false}}");
        assertEquals("friends o7", friends());
        assertEquals("o7", Pref.get("7"));
    }

    @Test
    public void gameDataIsKeptInAFacebookObject() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "42", null, null, null));
        Pref.put("zaltanex_openid", "o1");
        // With no object listed, the save creates one: the first request is the lookup, the second
        // the POST with object=, and the new id is stored under type plus openid, "scoreo1".
        server.replies.put("/me/objects/fungamesdk:score", "200 {\"data\":[],\"id\":\"obj1\"}");
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", "o1", new JSONObject().put("level", 3)));
        server.requests.poll();
        String create = server.requests.poll();
        assertTrue(create.startsWith("POST /me/objects/fungamesdk:score ") && create.contains("object="));
        assertEquals("obj1", Pref.get("scoreo1"));

        server.replies.put("/obj1", "200 {\"title\":\"score\",\"data\":{\"level\":3}}");
        // Once the object exists, the save succeeds and the read returns the server's reply for
        // obj1, level 3 and not the 4 just saved; with that reply removed, the read gives an empty
        // string.
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", "o1", new JSONObject().put("level", 4)));
        assertEquals(3, new JSONObject(FacebookDataHelper.getDataFromFacebook("score", "o1")).getJSONObject("data").getInt("level"));
        server.replies.remove("/obj1");
        assertEquals("", FacebookDataHelper.getDataFromFacebook("score", "o1"));
    }

    private static Intent token() {
        // A dialog result with a token, user 42 and the two permissions the permission test
        // checks.
        return new Intent().putExtra("access_token", "fb").putExtra("user_id", "42")
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList("public_profile", "publish_actions")));
    }

    /**
     * Clears result, checks the dialog was started with 64206, and delivers the result, where null
     * becomes RESULT_CANCELED; then it waits until a callback fires.
     */
    private String login(Intent result) throws Exception {
        recorder.result = null;
        FacebookSdkManager.login(activity, recorder);
        assertEquals(64206, started().requestCode);
        FacebookSdkManager.loginResultHandler(64206, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        await(() -> recorder.result != null);
        return recorder.result;
    }

    /**
     * Does not wait and does not clear result, so it returns whatever the handler left there.
     */
    private String result(int requestCode, int resultCode, Intent data) {
        FacebookSdkManager.loginResultHandler(requestCode, resultCode, data);
        return recorder.result;
    }

    private IntentForResult started() {
        // Takes the next started activity off the shadow's queue, so each call sees a new one, or
        // null when none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String friends() throws Exception {
        recorder.result = null;
        FacebookSdkManager.getFriends(recorder);
        await(() -> recorder.result != null);
        return recorder.result;
    }

    private static boolean stat(String part) {
        synchronized (StatisticsManager.records) {
            // True when a statistic record holds both ||574|| and part, read under the list's
            // lock.
            return StatisticsManager.records.stream().anyMatch(record -> record.contains("||574||") && record.contains(part));
        }
    }

    /** Writes what each callback got into result. */
    static class Recorder implements FacebookLoginCallback, FacebookPermissionRequestCallback, FacebookShareCallback,
            FacebookInviteCallback, FacebookGetFriendsCallback {
        /**
         * Volatile, because callbacks can set it on another thread while await polls it.
         */
        volatile String result;

        public void onSuccess(ZaltanexUser u) {
            result = String.join(" ", "login", u.getOpenId(), u.getAccessToken(), u.getName(), u.getAvatarUrl(), u.getFacebookId());
        }

        /**
         * Login failures arrive as code then message; friends failures use the other order, at
         * onFailure(String, int).
         */
        public void onFailure(int code, String msg) {
            result = "failure " + code + " " + msg;
        }

        public void onCancel() {
            result = "cancel";
        }

        public void onSuccess() {
            result = "permission success";
        }

        public void onFailure() {
            result = "permission failure";
        }

        public void onSuccess(Sharer.Result r) {
            result = "share " + r.postId;
        }

        public void onFailure(String msg) {
            result = "share failure " + msg;
        }

        public void onSuccess(AppInviteDialog.Result r) {
            result = "invite";
        }

        public void onSuccess(List<ZaltanexUser> friends) {
            // Appends each friend's openid after the word friends, in the order given.
            StringBuilder ids = new StringBuilder("friends");
            friends.forEach(friend -> ids.append(' ').append(friend.getOpenId()));
            result = ids.toString();
        }

        public void onFailure(String msg, int code) {
            result = "friends failure " + code;
        }
    }
}

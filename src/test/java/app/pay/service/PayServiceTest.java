/*
 * Runs the pay SDK end to end under Robolectric. The game's call goes through GdprBridge, PayApi
 * sends its requests to a local HttpServer and binds PlayBillingStandIn as the store service, and
 * each outcome returns to the game as a "Response" message of the form "sku:1" or "sku:0" in
 * UnityPlayer.messages. Store results come in through handleActivityResult with intents built by
 * result, and unfinished orders live in the "incomplete" preferences. setUp clears every static
 * singleton the SDK keeps so that tests stay independent.
 */
package app.pay.service;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.privacy.gdpr.GdprBridge;
import app.sdk.bridge.AppSession;
import app.sdk.bridge.PrefsHelper;
import app.sdk.bridge.PurchaseListener;
import billing.purchase.Purchase;
import billing.purchase.verify.PurchaseVerifier;
import c.a.a.a.c_2;
import com.android.vending.billing.PlayBillingStandIn;
import com.base.pay.thirdpay.PayActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import pay.order.Order;
import pay.order.PaymentInfo;
import pay.service.task.PayException;
import pay.util.PayLoading;
import pay.webview.PayJsBridge;
import payapi.core.PayApi;
import payapi.core.PayConfig;
import sdk.base.pay.manager.PayManager;

/**
 * The pay SDK against the billing stand-in and a local pay server. Purchases are signed with the
 * test's own key pair.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {
    /**
     * The default answer for every path: a success code and tran_id T1, which later appears in the
     * verification body.
     */
    static final String OK = "{\"error_result\":{\"error_code\":\"SUCCESS\"},\"tran_id\":\"T1\"}";
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * RSA generation is slow, so one pair is made per run and shared; the public half goes to
     * PayApi.init and the private half signs purchases.
     */
    static KeyPair keys;

    /**
     * The server thread appends while the test thread reads, hence the synchronized list.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Answers are keyed by the last path segment, such as "preorder" or "product"; any path not
     * listed gets OK.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    HttpServer server;
    PlayBillingStandIn store;
    Application app;
    AppSession session;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // The SDK keeps its state in static fields, so each one is cleared to start every test
        // unconnected and with no order, dialog or pending callback.
        PayApi.mInited = false;
        PayService.service = null;
        PayService.connected = false;
        PayService.payCallback = null;
        PayService.activityRef = null;
        PayService.requestCode = 0;
        PayLoading.dialog = null;
        PayManager.currentOrder = null;
        PayManager.instance = null;
        AppSession.instance = null;
        PrefsHelper.instance = null;
        UnityPlayer.messages.clear();
        app = RuntimeEnvironment.getApplication();
        session = AppSession.getInstance();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each entry reads "path query body", with the body decrypted so that assertions can
            // parse its JSON.
            requests.add(path + " " + exchange.getRequestURI().getQuery() + " " + decrypt(body));
            byte[] answer = answers.getOrDefault(path.substring(path.lastIndexOf('/') + 1), OK).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        store = new PlayBillingStandIn(app);
        // Binding the billing action for the store package resolves to the PlayBillingStandIn
        // object, so the SDK's store calls reach it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Uses DES with the first 8 bytes of config value 3 as the key; a body that cannot be
     * decrypted is kept with a marker prefix instead of failing the handler.
     */
    static String decrypt(String body) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PayConfig.configValues[3].getBytes(), 0, 8, "DES"));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "undecryptable " + body;
        }
    }

    void initPay() {
        PayApi.init(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Idling the main looper afterwards lets the setup queued there by init finish before the
        // test continues.
        pay.util.PayApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String reply() {
        // Scans newest first so that a test sees the latest reply; element 1 is the method name
        // and element 2 the payload.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if ("Response".equals(UnityPlayer.messages.get(i)[1])) return UnityPlayer.messages.get(i)[2];
        }
        return null;
    }

    String awaitReply() throws InterruptedException {
        await(() -> reply() != null);
        return reply();
    }

    List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Keeps the last path segment before the first space, so "/x/preorder q body" becomes
        // "preorder"; the copy avoids iterating while the server thread appends.
        for (String request : new ArrayList<>(requests)) paths.add(request.substring(request.lastIndexOf('/', request.indexOf(' ')) + 1, request.indexOf(' ')));
        return paths;
    }

    static String purchase(String sku, String token) {
        // The token serves as both purchase token and order-id suffix, and the sku as both product
        // id and payload, so one call gives matching fields for PayTask.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"developerPayload\":\"" + sku + "\",\"autoRenewing\":true}";
    }

    static String sign(String data) throws Exception {
        // Signs the JSON bytes with SHA1withRSA and Base64-encodes without line breaks; the SDK
        // checks this against the public key given to init.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    static Intent result(int responseCode, String json, String signature) {
        // These are the extras the SDK reads back from the purchase screen: response code,
        // purchase JSON and its signature.
        return new Intent().putExtra("RESPONSE_CODE", responseCode).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** The game's purchase call. */
    void buy(String id, String token) {
        new GdprBridge(app).PayBridge(id, token);
    }

    /** Buys on a fresh activity and waits for the store's purchase screen to be requested. */
    Activity startPurchase(String id) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        session.currentActivity = activity;
        buy(id, "tok");
        // The purchase screen is launched asynchronously after the preorder; 4369 is the request
        // code the tests later pass to handleActivityResult.
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(4369, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        return activity;
    }

    @Test
    public void initLoadsConfigAndConnectsToStore() {
        initPay();
        assertTrue(PayApi.mInited && PayConfig.loaded && PayService.connected);
        assertTrue(PayService.service.subscriptionsSupported);
    }

    @Test
    public void withoutStoreSetupFailsAndPurchaseEndsUnpaid() throws Exception {
        // With the billing action unbindable the connection fails, yet the purchase still sends a
        // preorder before it ends unpaid.
        shadowOf(app).declareActionUnbindable(BIND);
        initPay();
        assertFalse(PayService.connected);
        session.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        buy("remove_ads", "tok");
        assertEquals("remove_ads:0", awaitReply());
        assertEquals(Arrays.asList("preorder"), paths());
    }

    @Test
    public void gamePurchaseIsPreorderedBoughtVerifiedAndConsumed() throws Exception {
        initPay();
        // The price from these details is what the verification body reports as "price".
        store.addSkuDetails("inapp", "{\"productId\":\"remove_ads\",\"price\":\"$0.99\"}");
        startPurchase("remove_ads");
        JSONObject preorder = new JSONObject(requests.get(0).substring(requests.get(0).indexOf('{')));
        // The preorder query begins with the client id and a timestamp, and its body names the
        // product.
        assertTrue(requests.get(0).startsWith("/api/v2/google/preorder client_id=placeholder_client&timestamp="));
        assertEquals("remove_ads", preorder.getString("product_id"));

        String json = purchase("remove_ads", "p1");
        // The purchase is also put in the store, so that consumption after verification finds it.
        store.addPurchase("inapp", json, sign(json));
        PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(0, json, sign(json)));
        assertEquals("remove_ads:1", awaitReply());

        String verify = requests.get(1);
        assertTrue(verify.startsWith("/api/v2/google/verification/product "));
        JSONObject body = new JSONObject(verify.substring(verify.indexOf('{')));
        assertEquals("p1", body.getString("token"));
        assertEquals("T1", body.getString("tran_id"));
        assertEquals("GPA.p1", body.getString("order_id"));
        assertEquals("$0.99", body.getString("price"));
        // Success sets remove_ad, clears purchasing, leaves no incomplete record and empties the
        // store's owned list.
        assertTrue(PrefsHelper.getInstance().prefs.getBoolean("remove_ad", false));
        assertFalse(session.purchasing);
        assertTrue(app.getSharedPreferences("incomplete", 0).getAll().isEmpty());
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void purchaseBeforeInitOrWithoutTokenEndsUnpaid() throws Exception {
        // Before init the purchase ends unpaid at once; after init an empty token does too, and
        // neither sends a request.
        buy("remove_ads", "tok");
        assertEquals("remove_ads:0", awaitReply());
        initPay();
        UnityPlayer.messages.clear();
        session.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        buy("remove_ads", "");
        assertEquals("remove_ads:0", awaitReply());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void preorderErrorsBadAnswersAndNoServerEndUnpaid() throws Exception {
        initPay();
        session.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String answer : new String[] {"{\"error_result\":{\"error_code\":\"VERIFY_FAIL\"}}", "not json", null}) {
            // The third round points baseUrl at port 1, where the connection fails.
            if (answer == null) pay.util.PayApi.baseUrl = "http://127.0.0.1:1";
            else answers.put("preorder", answer);
            UnityPlayer.messages.clear();
            buy("remove_ads", "tok");
            // The answer doubles as the assertion message, so a failure names its round.
            assertEquals(answer, "remove_ads:0", awaitReply());
            assertFalse(session.purchasing);
        }
        // No round got as far as launching the purchase screen.
        assertNull(shadowOf(session.currentActivity).getLastIntentSenderRequest());
    }

    @Test
    public void cancelledNullAndBadlySignedResultsEndUnpaidWithoutVerification() throws Exception {
        initPay();
        String json = purchase("remove_ads", "p1");
        // The three cases are a cancel with no data, an OK with no intent, and an OK whose
        // signature belongs to another JSON.
        Intent[] results = {result(0, null, null), null, result(0, json, sign(purchase("remove_ads", "p2")))};
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        for (int i = 0; i < results.length; i++) {
            UnityPlayer.messages.clear();
            startPurchase("remove_ads");
            PayApi.handleActivityResult(4369, codes[i], results[i]);
            assertEquals("remove_ads:0", awaitReply());
        }
        // Only preorders reach the server, because none of these results is verified.
        assertEquals(Arrays.asList("preorder", "preorder", "preorder"), paths());
    }

    @Test
    public void verifyFailureEndsUnpaidAndAuthFailureOffersRetry() throws Exception {
        initPay();
        String json = purchase("remove_ads", "p1");
        store.addPurchase("inapp", json, sign(json));
        answers.put("product", "{\"error_result\":{\"error_code\":\"VERIFY_FAIL\"}}");
        startPurchase("remove_ads");
        PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(0, json, sign(json)));
        assertEquals("remove_ads:0", awaitReply());
        // After VERIFY_FAIL the purchase stays owned in the store rather than being consumed.
        assertEquals(1, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

        UnityPlayer.messages.clear();
        answers.put("product", "{\"error_result\":{\"error_code\":\"AUTH_TOKEN_FAIL\"}}");
        startPurchase("remove_ads");
        PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(0, json, sign(json)));
        // AUTH_TOKEN_FAIL shows a dialog whose positive button retries verification.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry is the fifth request: a preorder and a product from each attempt, then product
        // again.
        await(() -> paths().size() == 5);
        assertEquals("product", paths().get(4));
        // The retry fails the same way and a new dialog appears; its negative button ends the
        // purchase unpaid.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("remove_ads:0", awaitReply());
    }

    @Test
    public void consumeFailureKeepsTheIncompleteRecord() throws Exception {
        initPay();
        // The purchase is never put in the store, so verification passes but consumption fails and
        // the incomplete record stays under the sku's key.
        String json = purchase("remove_ads", "p1");
        startPurchase("remove_ads");
        PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(0, json, sign(json)));
        assertEquals("remove_ads:0", awaitReply());
        assertTrue(app.getSharedPreferences("incomplete", 0).contains("incomplete_info_remove_ads"));
    }

    @Test
    public void storedIncompleteOrderIsVerifiedAndConsumedBeforeANewPreorder() throws Exception {
        initPay();
        // A stored unfinished order with orderId T0, whose purchase p0 the store still owns.
        Order stored = new Order("tok", "remove_ads", 666L, "remove_ads");
        stored.orderId = "T0";
        SharedPreferences incomplete = app.getSharedPreferences("incomplete", 0);
        incomplete.edit().putString("incomplete_info_remove_ads", Order.toJson(stored)).commit();
        String json = purchase("remove_ads", "p0");
        store.addPurchase("inapp", json, sign(json));
        startPurchase("remove_ads");
        // The stored order is verified and consumed before the new preorder goes out.
        assertEquals(Arrays.asList("product", "preorder"), paths());
        assertTrue(requests.get(0).contains("\"tran_id\":\"T0\""));
        assertFalse(incomplete.contains("incomplete_info_remove_ads"));
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void duplicateOrderIsConsumedAndItsRecordRemoved() throws Exception {
        initPay();
        SharedPreferences incomplete = app.getSharedPreferences("incomplete", 0);
        incomplete.edit().putString("incomplete_info_remove_ads", Order.toJson(new Order("tok", "remove_ads", 666L, "x"))).commit();
        String json = purchase("remove_ads", "p0");
        store.addPurchase("inapp", json, sign(json));
        // DUPLICATE_TRAN_ORDER ends the purchase unpaid but still consumes the owned purchase and
        // drops the record asynchronously.
        answers.put("product", "{\"error_result\":{\"error_code\":\"DUPLICATE_TRAN_ORDER\"}}");
        session.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        buy("remove_ads", "tok");
        assertEquals("remove_ads:0", awaitReply());
        await(() -> !incomplete.contains("incomplete_info_remove_ads"));
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void alreadyOwnedResultResumesThePurchase() throws Exception {
        initPay();
        startPurchase("remove_ads");
        String json = purchase("remove_ads", "p1");
        store.addPurchase("inapp", json, sign(json));
        // Response code 7 with no data makes the SDK take the owned purchase from the store and
        // verify it, so the purchase ends paid.
        PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(7, null, null));
        assertEquals("remove_ads:1", awaitReply());
        assertEquals(Arrays.asList("preorder", "product"), paths());
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void busyHelperIsDisposedAndThenRejectsResults() throws Exception {
        initPay();
        // With another operation flagged as running, the purchase ends unpaid and the service is
        // disposed.
        PayService.service.flagStartAsync("other");
        session.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        buy("remove_ads", "tok");
        assertEquals("remove_ads:0", awaitReply());
        assertTrue(PayService.service.isDisposed());
        // With requestCode forced to 4369, a later result throws a PayException carrying response
        // code 5000.
        PayService.requestCode = 4369;
        try {
            PayApi.handleActivityResult(4369, Activity.RESULT_OK, result(0, null, null));
            fail();
        } catch (PayException e) {
            assertEquals(5000, e.getResult().responseCode);
        }
    }

    @Test
    public void unverifiedSubscriptionIsVerifiedWhenTheStoreConnects() throws Exception {
        Order order = new Order("tok", "monthly", 666L, "monthly");
        order.itemType = "subs";
        order.orderId = "T9";
        SharedPreferences subs = app.getSharedPreferences("incomplete_subs", 0);
        subs.edit().putString("incomplete_subs_info_monthly", Order.toJson(order)).commit();
        String json = purchase("monthly", "s1");
        store.addPurchase("subs", json, sign(json));
        // baseUrl is set before init here, because the stored subscription is verified as soon as
        // the store connects.
        pay.util.PayApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        PayApi.init(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        await(() -> !subs.contains("incomplete_subs_info_monthly"));
        // Verification goes to the "subscription" path with the stored tran_id T9, and the record
        // is removed afterwards.
        assertEquals(Arrays.asList("subscription"), paths());
        assertTrue(requests.get(0).contains("\"tran_id\":\"T9\""));
        // No reply goes to the game, because it made no purchase call.
        assertNull(reply());
    }

    @Test
    public void webPayResultReachesTheGame() throws Exception {
        Order order = new Order("tok", "coins", 666L, "coins");
        order.paymentInfo = new PaymentInfo();
        PayManager.currentOrder = order;
        PayManager.getInstance().callback = new PurchaseListener(session, "coins");
        String url = "http://127.0.0.1/pay";
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("redirect_url", url)).setup().get();
        // The activity loads the redirect_url extra into its web view.
        assertEquals(url, shadowOf(activity.payWebview.webView).getLastLoadedUrl());
        ((PayJsBridge) shadowOf(activity.payWebview.webView).getJavascriptInterface("pay")).onTranFinish("ok", "", true);
        assertTrue(activity.isFinishing());
        assertEquals(17, shadowOf(activity).getResultCode());
        PayApi.handleActivityResult(0, 17, shadowOf(activity).getResultIntent());
        assertEquals("coins:1", reply());
        assertTrue(PrefsHelper.getInstance().prefs.getBoolean("remove_ad", false));

        UnityPlayer.messages.clear();
        // A result clears the current order, so the order and listener are set again before each
        // case.
        PayManager.currentOrder = order;
        PayManager.getInstance().callback = new PurchaseListener(session, "coins");
        PayApi.handleActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("coins:0", reply());
        // A cancelled web payment ends unpaid and clears the current order.
        assertNull(PayManager.currentOrder);

        UnityPlayer.messages.clear();
        // The same result code 0 as the cancel above, now with provider fields set on the order,
        // still ends unpaid.
        order.paymentInfo.tranProvider = "coda";
        order.paymentInfo.subTranProvider = "220";
        PayManager.currentOrder = order;
        PayManager.getInstance().callback = new PurchaseListener(session, "coins");
        PayApi.handleActivityResult(0, 0, null);
        assertEquals("coins:0", reply());
    }

    @Test
    public void subscriptionVerifierPassesOnlyCorrectlySignedPurchases() throws Exception {
        PurchaseVerifier verifier = new PurchaseVerifier();
        verifier.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        List<Purchase> verified = new ArrayList<>();
        verifier.callback = verified::addAll;
        String good = purchase("monthly", "s1");
        String bad = purchase("yearly", "s2");
        // The second pair carries the first JSON's signature, so only the first purchase comes
        // through, with its product and order ids read from its JSON.
        verifier.b(0, Arrays.asList(new c_2(good, sign(good)), new c_2(bad, sign(good))));
        assertEquals(1, verified.size());
        assertEquals("monthly", verified.get(0).getProductId());
        assertEquals("GPA.s1", verified.get(0).getOrderId());
    }
}

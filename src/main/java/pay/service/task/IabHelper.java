/*
 * Wraps the store's in-app billing service. startSetup binds to the service and, once it connects,
 * checks in-app support before marking setupDone. queryInventory and consume then call the bound
 * service directly on the calling thread and fail with PayException. Every operation first checks
 * that the helper was not disposed, and the inventory and consume calls also need setup finished.
 * dispose unbinds and sets a flag, so later calls throw IllegalStateException and a late
 * connection is ignored.
 */
package pay.service.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.payapi.core.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import billing.BillingResponse;

/**
 * Talks to the store's billing service (API version 3): setup, owned purchases, product details
 * and consumption. Owned purchases count only when their signature matches signatureBase64.
 */
public class IabHelper {
    public Context context;
    public String packageName;
    /**
     * Public key passed to SecurityUtils.verifyPurchase for every owned purchase.
     */
    public String signatureBase64;
    /**
     * Set when the service connects; cleared on disconnect and by dispose.
     */
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection;
    /**
     * Becomes true only after in-app billing support is confirmed; dispose resets it.
     */
    public boolean setupDone;
    public boolean disposed;
    public boolean subscriptionsSupported;
    /**
     * Raised by flagStartAsync and lowered by endAsyncOperation; the operation name passed in is
     * not stored.
     */
    public boolean asyncInProgress;
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        packageName = context.getPackageName();
        signatureBase64 = base64PublicKey;
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        // Results arrive later through the connection callbacks, which Android delivers on the
        // main thread.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that lands after dispose is dropped without telling the listener.
                if (disposed) return;
                billingService = IInAppBillingService.Stub.asInterface(service);
                if (billingService == null) {
                    listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // 3 is the billing API version asked for; any nonzero answer ends setup with
                    // that code.
                    int response = billingService.isBillingSupported(3, packageName, "inapp");
                    if (response != 0) {
                        listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded; a failed probe here does not stop
                    // setup.
                    subscriptionsSupported = billingService.isBillingSupported(3, packageName, "subs") == 0;
                } catch (RemoteException e) {
                    // The same -1001 code is used for remote failures in queryInventory and
                    // consume.
                    listener.onIabSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
                listener.onServiceDisconnected();
            }
        };
        // The explicit package limits the bind to the store app's service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // If binding is refused, the listener is told at once, before startSetup returns.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Unbinds from the store. A running async operation keeps its flag.
     */
    public void dispose() {
        // Unbinding happens before disposed is set, and a missing connection is skipped, so
        // calling dispose a second time does not unbind again.
        setupDone = false;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        disposed = true;
        billingService = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Illegal state for operation (" + operation + "): IAB helper is not set up.");
        }
    }

    public void flagStartAsync(String operation) {
        asyncInProgress = true;
    }

    public void endAsyncOperation() {
        asyncInProgress = false;
    }

    /**
     * A bundle without RESPONSE_CODE counts as 0. An Integer is returned as it is, a Long such as
     * 7L is narrowed to 7, and any other type throws.
     */
    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        return BillingResponse.getFromBillingResponse(code).msg;
    }

    /**
     * Reads the owned purchases of one type and, with details, the details of skus and of every
     * owned product. Runs on the calling thread.
     */
    public PayTaskRegistry queryInventory(boolean details, String itemType, List<String> skus) throws PayException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        PayTaskRegistry registry = new PayTaskRegistry();
        try {
            // A null token asks for the first page; each reply may carry a token for the next
            // page, and the loop stops when the token is null or empty.
            String continueToken = null;
            do {
                Bundle owned = billingService.getPurchases(3, packageName, itemType, continueToken);
                int response = getResponseCodeFromBundle(owned);
                // Any nonzero page answer aborts the whole query with that code.
                if (response != 0) {
                    throw new PayException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; data != null && i < data.size(); i++) {
                    // Purchases whose signature fails verification are skipped silently and never
                    // appear in the registry.
                    if (SecurityUtils.verifyPurchase(signatureBase64, data.get(i), signatures.get(i))) {
                        PayTask purchase = new PayTask(itemType, data.get(i), signatures.get(i));
                        // Stored by productId, so a later purchase of the same product replaces an
                        // earlier one.
                        registry.purchases.put(purchase.productId, purchase);
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            if (details) {
                // Owned products come first, then each requested sku not already listed; owned [a]
                // with skus [a, b] gives [a, b].
                ArrayList<String> items = new ArrayList<>(registry.purchases.keySet());
                for (String sku : skus) {
                    if (!items.contains(sku)) items.add(sku);
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", items);
                Bundle skuDetails = billingService.getSkuDetails(3, packageName, itemType, query);
                int response = getResponseCodeFromBundle(skuDetails);
                if (response != 0) {
                    throw new PayException(response, "Error refreshing inventory (querying prices of items).");
                }
                ArrayList<String> list = skuDetails.getStringArrayList("DETAILS_LIST");
                for (int i = 0; list != null && i < list.size(); i++) {
                    // PayHandler parsing can throw JSONException, which becomes the -1002
                    // PayException below.
                    PayHandler detail = new PayHandler(itemType, list.get(i));
                    registry.skuDetails.put(detail.productId, detail);
                }
            }
        } catch (RemoteException e) {
            throw new PayException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new PayException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return registry;
    }

    public void consume(PayTask purchase) throws PayException {
        checkNotDisposed();
        checkSetupDone("consume");
        try {
            // The purchase's userId is passed to the service as the token to consume.
            int response = billingService.consumePurchase(3, packageName, purchase.userId);
            if (response != 0) {
                // This PayException is not a RemoteException, so it leaves the method without
                // passing through the catch below.
                throw new PayException(response, "Error consuming sku " + purchase.productId);
            }
        } catch (RemoteException e) {
            throw new PayException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.originalJson, e);
        }
    }

    /**
     * startSetup reports each setup outcome through onIabSetupFinished, and calls
     * onServiceDisconnected when the bound service drops.
     */
    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);

        void onServiceDisconnected();
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PayTask purchase);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, PayTaskRegistry inventory);
    }

    public interface ConsumeCallback {
        void onConsumeFinished(PayTask purchase, BillingResult result);
    }
}

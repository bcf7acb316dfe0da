// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central): the store. It answers
// unpaid: the store is unavailable on this host, it lists no products and a purchase is cancelled.
// Only a test's own call to setTestStore makes it available, with its products, and lets a
// purchase go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static volatile boolean testAvailable = false;
    private static volatile List<SkuDetails> testProducts = Collections.emptyList();
    private static volatile boolean testPurchasePays = false;

    /** The clients that asked for a connection, with the listener each asked with. */
    private static final List<BillingClient> connecting = new ArrayList<>();

    /**
     * For tests only: makes the store available with these products; payPurchases lets a purchase
     * go through. The clients that asked for a connection before are connected (or cut off) at once,
     * as the store tells its clients.
     */
    public static void setTestStore(boolean available, List<SkuDetails> products, boolean payPurchases) {
        testAvailable = available;
        testProducts = products == null ? Collections.<SkuDetails>emptyList() : new ArrayList<>(products);
        testPurchasePays = payPurchases;
        List<BillingClient> clients;
        synchronized (connecting) {
            clients = new ArrayList<>(connecting);
        }
        for (BillingClient client : clients) {
            client.startConnection(client.stateListener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private BillingClientStateListener stateListener;
    private final List<Purchase> purchases = new ArrayList<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        synchronized (connecting) {
            if (!connecting.contains(this)) {
                connecting.add(this);
            }
        }
        ready = testAvailable;
        stateListener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    public void endConnection() {
        ready = false;
        synchronized (connecting) {
            connecting.remove(this);
        }
    }

    /** The store's products among the ids asked for. */
    public List<SkuDetails> querySkuDetails(List<String> skuIds) {
        List<SkuDetails> result = new ArrayList<>();
        if (!ready) {
            return result;
        }
        for (SkuDetails details : testProducts) {
            if (skuIds.contains(details.getSku())) {
                result.add(details);
            }
        }
        return result;
    }

    /** The purchases made through this client. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
        }
        if (!testPurchasePays || params.getSkuDetails() == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        try {
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + now)
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(params.getSkuDetails().getSku()))
                    .put("purchaseTime", now)
                    .put("purchaseState", 1)
                    .put("purchaseToken", "token." + now)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.add(purchase);
            List<Purchase> updated = new ArrayList<>();
            updated.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), updated);
        } catch (JSONException e) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.DEVELOPER_ERROR), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}

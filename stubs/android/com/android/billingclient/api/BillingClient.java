// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 7, which
// needs the Play Store app). It answers as Play would for a user who has paid nothing:
//  - startConnection: OK; queryProductDetailsAsync: OK with a made-up entry for every product id
//    asked (see ProductDetails); queryPurchasesAsync: OK with no purchases;
//  - launchBillingFlow returns OK, then PurchasesUpdatedListener gets USER_CANCELED and a null
//    list (nothing can be paid here);
//  - calls on a client that is not connected answer SERVICE_DISCONNECTED.
// Every callback runs on the main looper. Test hooks (not part of the Billing API), kept in a
// static store shared by all clients:
//   BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS, "com.briletra.yearly")
//     -> that product is owned (PURCHASED, not acknowledged, token "stub-token-<id>"):
//        queryPurchasesAsync of that type returns it, and launchBillingFlow for it reports
//        OK with it to the PurchasesUpdatedListener;
//   BillingClient.setPurchasesForTest(type, List<Purchase>) for purchases made from JSON (e.g.
//     PENDING ones, see Purchase);
//   acknowledgePurchase(token) marks the stored purchase acknowledged and answers OK
//     (ITEM_NOT_OWNED for an unknown token); BillingClient.getPurchasesForTest(type) shows them;
//   BillingClient.resetForTest() forgets every purchase (call it between tests).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract int getConnectionState();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params,
                                                  ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void queryPurchasesAsync(String productType, PurchasesResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    // Test hooks

    /** The given products become owned: PURCHASED, not acknowledged; replaces that type's purchases. */
    public static void setPurchasesForTest(String productType, String... productIds) {
        List<Purchase> purchases = new ArrayList<>();
        for (String id : productIds) {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA.stub-" + id)
                        .put("productId", id)
                        .put("purchaseToken", "stub-token-" + id)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("autoRenewing", ProductType.SUBS.equals(productType))
                        .put("acknowledged", false);
                purchases.add(new Purchase(json.toString(), "stub-signature"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setPurchasesForTest(productType, purchases);
    }

    /** Replaces the owned purchases of a type with these. */
    public static void setPurchasesForTest(String productType, List<Purchase> purchases) {
        StubBillingClient.setPurchases(productType, purchases);
    }

    /** The purchases of a type as they stand now (acknowledgement included). */
    public static List<Purchase> getPurchasesForTest(String productType) {
        return StubBillingClient.purchasesOf(productType);
    }

    /** Forgets every purchase. */
    public static void resetForTest() {
        StubBillingClient.reset();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Deprecated in version 7, still there. */
        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new StubBillingClient(context, listener);
        }
    }
}

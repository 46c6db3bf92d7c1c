// Not part of the Play Billing Library: the stand-in's BillingClient, made by
// BillingClient.newBuilder(...).build(). See BillingClient's top comment for what it answers.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StubBillingClient extends BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Static, so every client in the process sees the same purchases until reset(); the library
     * reads them from Play instead.
     */
    private static final Map<String, List<Purchase>> PURCHASES = new HashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    StubBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    // The shared purchase store

    static synchronized void setPurchases(String productType, List<Purchase> purchases) {
        PURCHASES.put(productType, new ArrayList<>(purchases));
    }

    static synchronized List<Purchase> purchasesOf(String productType) {
        List<Purchase> list = PURCHASES.get(productType);
        return list == null ? Collections.<Purchase>emptyList() : new ArrayList<>(list);
    }

    static synchronized void reset() {
        PURCHASES.clear();
    }

    private static synchronized List<Purchase> purchasesOfProduct(String productId) {
        List<Purchase> found = new ArrayList<>();
        for (List<Purchase> list : PURCHASES.values()) {
            for (Purchase p : list) if (p.getProducts().contains(productId)) found.add(p);
        }
        return found;
    }

    private static synchronized boolean acknowledge(String token) {
        for (List<Purchase> list : PURCHASES.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPurchaseToken().equals(token)) {
                    list.set(i, list.get(i).acknowledgedCopy());
                    return true;
                }
            }
        }
        return false;
    }

    // BillingClient

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CLOSED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.")));
            return;
        }
        if (connectionState != ConnectionState.CONNECTED) connectionState = ConnectionState.CONNECTING;
        post(() -> {
            if (connectionState == ConnectionState.CLOSED) return;
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String appName = label == null ? context.getPackageName() : label.toString();
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            // Every requested id gets a made-up entry, while the library leaves out ids that Play
            // does not know.
            details.add(ProductDetails.forStandIn(p.getProductId(), p.getProductType(), appName));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = purchasesOf(productType);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return disconnected();
        // No purchase screen opens: the flow only replays purchases already in the store for the
        // chosen products, so two stored purchases for the id give an OK update with both, and
        // none gives USER_CANCELED with a null list.
        List<Purchase> owned = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            owned.addAll(purchasesOfProduct(p.getProductDetails().getProductId()));
        }
        if (owned.isEmpty()) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "Nothing can be paid with the stand-in billing."),
                    null));
        } else {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), owned));
        }
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        boolean known = acknowledge(params.getPurchaseToken());
        BillingResult r = known ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static void post(Runnable task) {
        MAIN.post(task);
    }
}

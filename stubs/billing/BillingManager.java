// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import enums.ConnectionStatus;
import enums.ErrorType;
import enums.PurchaseStatus;
import models.BillingFailure;
import models.ProductItem;
import models.PurchaseRecord;

/**
 * A billing client with no store behind it: the user owns nothing, and subscribing or buying
 * cannot charge, so it ends in a billing error. Only a test's own call to recordPurchase records
 * a purchase. Every answer comes later on the main looper, as the store's do.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    /** What this stand-in store sells, by product id, and at what price: the store holds prices. */
    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("subscription_monthly", "$0.99");
        PRICES.put("subscription_yearly", "$9.99");
        PRICES.put("purchase_remove_ads", "$4.99");
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> productIds = new ArrayList<>();
    private final List<String> subscriptionIds = new ArrayList<>();
    private final List<String> owned = new ArrayList<>();
    private boolean acknowledgeAutomatically;
    private boolean logging;
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private BillingCallbacks listener;

    /** The key would check the store's signatures; nothing is signed here, so it is not read. */
    public BillingManager(Context context, String licenseKey) {
    }

    public BillingManager setProductIds(List<String> ids) {
        productIds.addAll(ids);
        return this;
    }

    public BillingManager setSubscriptionIds(List<String> ids) {
        subscriptionIds.addAll(ids);
        return this;
    }

    public BillingManager autoAcknowledge() {
        acknowledgeAutomatically = true;
        return this;
    }

    /** Consuming applies to bought products, and none can be bought here. */
    public BillingManager autoConsume() {
        return this;
    }

    public BillingManager enableLogging() {
        logging = true;
        return this;
    }

    /**
     * Connects, then reports the registered products the store sells, each with its listed price,
     * and the purchases the user owns: none.
     */
    public BillingManager connect() {
        connectionStatus = ConnectionStatus.CONNECTED;
        List<ProductItem> products = new ArrayList<>();
        for (String id : subscriptionIds) {
            addListed(products, id);
        }
        for (String id : productIds) {
            addListed(products, id);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProductsFetched(products);
                listener.onPurchasedProductsFetched(Collections.emptyList());
            }
        });
        return this;
    }

    private static void addListed(List<ProductItem> products, String id) {
        if (PRICES.containsKey(id)) {
            products.add(new ProductItem(id, PRICES.get(id)));
        }
    }

    public void setListener(BillingCallbacks listener) {
        this.listener = listener;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public PurchaseStatus getPurchaseStatus(ProductItem product) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return PurchaseStatus.CLIENT_NOT_READY;
        }
        return owned.contains(product.getProductId()) ? PurchaseStatus.YES : PurchaseStatus.NO;
    }

    public void acknowledgePurchase(PurchaseRecord purchase) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (owned.contains(purchase.getProductId())) {
                listener.onPurchaseAcknowledged(purchase);
            } else {
                listener.onBillingError(this, new BillingFailure(ErrorType.ITEM_NOT_OWNED));
            }
        });
    }

    public void subscribe(Activity activity, String subscriptionId) {
        cannotCharge(subscriptionId);
    }

    public void purchase(Activity activity, String productId) {
        cannotCharge(productId);
    }

    private void cannotCharge(String id) {
        log("No store can take payment for " + id);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onBillingError(this, new BillingFailure(ErrorType.ERROR));
            }
        });
    }

    /**
     * For tests only: records a purchase of a registered product, which reaches the listener as
     * a real one would: purchased, then acknowledged when acknowledging is automatic.
     */
    public void recordPurchase(String productId) {
        if (!productIds.contains(productId) && !subscriptionIds.contains(productId)) {
            throw new IllegalArgumentException("Not a registered product: " + productId);
        }
        owned.add(productId);
        PurchaseRecord record = new PurchaseRecord(productId, PurchaseRecord.PURCHASED);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProductsPurchased(Collections.singletonList(record));
            }
        });
        if (acknowledgeAutomatically) {
            acknowledgePurchase(record);
        }
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}

// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package billing;

import java.util.List;

import models.BillingFailure;
import models.ProductItem;
import models.PurchaseRecord;

public interface BillingCallbacks {
    void onProductsFetched(List<ProductItem> products);

    void onPurchasedProductsFetched(List<PurchaseRecord> purchases);

    void onProductsPurchased(List<PurchaseRecord> purchases);

    void onPurchaseAcknowledged(PurchaseRecord purchase);

    void onPurchaseProcessed(PurchaseRecord purchase);

    void onBillingError(BillingManager client, BillingFailure error);
}

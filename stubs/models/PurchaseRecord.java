// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package models;

/** A purchase of one product. */
public class PurchaseRecord {
    public static final int PURCHASED = 1;

    private final String productId;
    private final int purchaseState;

    public PurchaseRecord(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}

// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package models;

/** A product the store sells. */
public class ProductItem {
    private final String productId;
    private final String price;

    public ProductItem(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}

// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package enums;

public enum PurchaseStatus {
    YES,
    NO,
    CLIENT_NOT_READY,
    PURCHASED_PRODUCTS_NOT_FETCHED_YET
}

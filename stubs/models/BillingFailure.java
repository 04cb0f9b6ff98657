// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package models;

import enums.ErrorType;

/** What went wrong with a billing call. */
public class BillingFailure {
    private final ErrorType errorType;

    public BillingFailure(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}

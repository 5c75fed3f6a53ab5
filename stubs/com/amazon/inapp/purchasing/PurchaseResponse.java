// Stand-in for the Amazon in-app purchasing SDK's purchase answer.
package com.amazon.inapp.purchasing;

public record PurchaseResponse(PurchaseRequestStatus getPurchaseRequestStatus, Receipt getReceipt) {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }
}

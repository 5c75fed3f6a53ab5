// Stand-in for the Amazon in-app purchasing SDK's purchase updates answer.
package com.amazon.inapp.purchasing;

import java.util.Set;

public record PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus, Set<Receipt> getReceipts,
        Set<String> getRevokedSkus, Offset getOffset, boolean isMore) {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }
}

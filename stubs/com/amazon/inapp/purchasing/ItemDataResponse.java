// Stand-in for the Amazon in-app purchasing SDK's item data answer.
package com.amazon.inapp.purchasing;

public record ItemDataResponse(ItemDataRequestStatus getItemDataRequestStatus) {
    public enum ItemDataRequestStatus { SUCCESSFUL, FAILED }
}

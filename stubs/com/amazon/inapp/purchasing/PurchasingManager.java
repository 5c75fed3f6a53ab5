// Stand-in for the Amazon in-app purchasing service. One signed-in user, whom a test may change or
// sign out (null: user id and updates requests then fail);
// every asked item exists; a purchase answers unpaid (FAILED) unless a test's own call put its
// item in paid. Each initiate call returns a request id and answers the observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingManager {
    /** At most this many of a user's changes answer one purchase updates request. */
    private static final int PAGE = 2;

    public record Change(String user, String sku, boolean revoked) {}

    public static String userId = "user";
    public static final Set<String> paid = new HashSet<>();
    /** Every user's purchases and revocations, in order; an Offset is a place in it. */
    public static final List<Change> history = new ArrayList<>();

    private static BasePurchasingObserver observer;
    private static int lastRequestId = 0;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    private static String answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
        return String.valueOf(++lastRequestId);
    }

    public static String initiateGetUserIdRequest() {
        GetUserIdResponse response = new GetUserIdResponse(userId != null
                ? GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL : GetUserIdResponse.GetUserIdRequestStatus.FAILED, userId);
        return answer(() -> observer.onGetUserIdResponse(response));
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        return answer(() -> observer.onItemDataResponse(new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL)));
    }

    public static String initiatePurchaseRequest(String sku) {
        PurchaseResponse response;
        if (paid.contains(sku)) {
            history.add(new Change(userId, sku, false));
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku));
        } else {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        return answer(() -> observer.onPurchaseResponse(response));
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        if (userId == null) {
            PurchaseUpdatesResponse failed = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
                    null, null, null, false);
            return answer(() -> observer.onPurchaseUpdatesResponse(failed));
        }
        Set<Receipt> receipts = new HashSet<>();
        Set<String> revoked = new HashSet<>();
        int position = offset.position;
        for (int found = 0; position < history.size() && found < PAGE; position++) {
            Change change = history.get(position);
            if (change.user().equals(userId)) {
                found++;
                if (change.revoked()) {
                    revoked.add(change.sku());
                } else {
                    receipts.add(new Receipt(change.sku()));
                }
            }
        }
        boolean more = false;
        for (int i = position; i < history.size(); i++) {
            more |= history.get(i).user().equals(userId);
        }
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                receipts, revoked, new Offset(position), more);
        return answer(() -> observer.onPurchaseUpdatesResponse(response));
    }
}

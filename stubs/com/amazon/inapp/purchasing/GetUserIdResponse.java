// Stand-in for the Amazon in-app purchasing SDK's user id answer.
package com.amazon.inapp.purchasing;

public record GetUserIdResponse(GetUserIdRequestStatus getUserIdRequestStatus, String getUserId) {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }
}

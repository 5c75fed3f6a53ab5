// Stand-in for the Amazon in-app purchasing SDK's Receipt.
package com.amazon.inapp.purchasing;

public record Receipt(String getSku) {
}

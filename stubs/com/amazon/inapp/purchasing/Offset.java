// Stand-in for the Amazon in-app purchasing SDK's Offset: a place in PurchasingManager's history.
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset(0);

    final int position;

    Offset(int position) {
        this.position = position;
    }

    public static Offset fromString(String offset) {
        return new Offset(Integer.parseInt(offset));
    }

    @Override
    public String toString() {
        return String.valueOf(position);
    }
}

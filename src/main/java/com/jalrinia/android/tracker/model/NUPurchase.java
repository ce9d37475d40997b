/*
 * Plain holder of a purchase: the total and items are fixed at construction, while details are
 * attached later through setDetails and stay null if never set.
 */
package com.jalrinia.android.tracker.model;

import java.util.List;

/**
 * A completed purchase: its total, the items bought and, optionally, the details.
 */
public final class NUPurchase {

    private double totalAmount;
    private List<NUPurchaseItem> items;
    private NUPurchaseDetails details;

    public NUPurchase(double totalAmount, List<NUPurchaseItem> items) {
        this.totalAmount = totalAmount;
        // The items list is kept as passed, not copied, so the caller's later changes show through
        // getItems.
        this.items = items;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public List<NUPurchaseItem> getItems() {
        return items;
    }

    public NUPurchaseDetails getDetails() {
        return details;
    }

    public void setDetails(NUPurchaseDetails details) {
        this.details = details;
    }
}

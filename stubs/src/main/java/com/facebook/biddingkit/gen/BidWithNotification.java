/*
 * Stand-in for the Facebook Bidding Kit, not the real SDK: a bid with its price (in cents),
 * payload and the win/loss notice it was given.
 */
package com.facebook.biddingkit.gen;

public class BidWithNotification {
    private final String placementId;
    private final double price;
    private final String payload;
    private volatile String notice;

    public BidWithNotification(String placementId, double price, String payload) {
        this.placementId = placementId;
        this.price = price;
        this.payload = payload;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getPrice() {
        return price;
    }

    public String getBidderName() {
        return "FACEBOOK_BIDDER";
    }

    public String getCurrency() {
        return "USD";
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        notice = "win";
    }

    public void notifyLoss() {
        notice = "loss";
    }

    /** "win", "loss" or null when no notice was given yet. */
    public String getNotice() {
        return notice;
    }

    @Override
    public String toString() {
        return "BidWithNotification{" + placementId + ", " + price + " " + getCurrency() + ", notice=" + notice + "}";
    }
}

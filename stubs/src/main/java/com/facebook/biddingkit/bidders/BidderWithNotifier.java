/*
 * Stand-in for the Facebook Bidding Kit, not the real SDK.
 */
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}

/*
 * Stand-in for the Facebook Bidding Kit, not the real SDK: a bid request (answered on the main
 * looper) bids 1.00 USD for the placement when the kit is initialised and app id, placement id
 * and bidder token are given; otherwise it fails.
 */
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.UUID;

public final class FacebookBidder implements BidderWithNotifier {
    /**
     * The fixed bid in cents, 100 giving 1.00 USD, is what every successful request returns.
     */
    public static final double PRICE_CENTS = 100;
    private final Builder builder;

    private FacebookBidder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        // No auction request is sent; the answer is made locally on the main looper, with the
        // fixed price and a payload holding the placement, format, test flag and a random bid id,
        // whereas the Facebook Bidding Kit asks the bidding server and may not bid.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (BiddingKit.getAppContext() == null) {
                    callback.handleBidResponseFailure("BiddingKit is not initialized");
                } else if (TextUtils.isEmpty(builder.appId) || TextUtils.isEmpty(builder.placementId)
                        || TextUtils.isEmpty(builder.bidToken)) {
                    callback.handleBidResponseFailure("app id, placement id and bidder token are required");
                } else {
                    String payload = "{\"placement_id\":\"" + builder.placementId + "\",\"format\":\""
                            + builder.format + "\",\"test\":" + builder.testMode
                            + ",\"bid_id\":\"" + UUID.randomUUID() + "\"}";
                    callback.handleBidResponse(new BidWithNotification(builder.placementId, PRICE_CENTS, payload));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "FacebookBidder{" + builder.appId + ", " + builder.placementId + ", " + builder.format + "}";
    }

    public static class Builder {
        private final String appId;
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String bidToken;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidToken = bidToken;
        }

        /**
         * Test mode only goes into the payload's "test" field here.
         */
        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public BidderWithNotifier buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}

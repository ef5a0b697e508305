/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.rewarded;

public class RewardedRequest {
    private RewardedRequest() {
    }

    public static class Builder {
        public RewardedRequest build() {
            return new RewardedRequest();
        }
    }
}

/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.banner;

/**
 * Keeps only a banner size, 320x50 unless set.
 */
public class BannerRequest {
    private final BannerSize size;

    private BannerRequest(BannerSize size) {
        this.size = size;
    }

    public static class Builder {
        private BannerSize size = BannerSize.Size_320x50;

        public Builder setSize(BannerSize size) {
            this.size = size;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(size);
        }
    }
}

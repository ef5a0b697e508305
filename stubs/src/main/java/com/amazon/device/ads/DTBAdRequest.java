/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: a bid request answers
 * (on the main looper) with a bid for the sizes that have a slot id, or a failure if none has.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        for (DTBAdSize size : sizes) {
            if (size != null && !TextUtils.isEmpty(size.getSlotUUID())) {
                this.sizes.add(size);
            }
        }
    }

    public void loadAd(final DTBAdCallback callback) {
        final List<DTBAdSize> bid = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bid.isEmpty()) {
                    callback.onFailure(new AdError("no slot to bid on"));
                } else {
                    callback.onSuccess(new DTBAdResponse(bid));
                }
            }
        });
    }
}

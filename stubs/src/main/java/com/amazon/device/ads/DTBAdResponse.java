/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: the bid answered for
 * the requested sizes, a price point per size and what is needed to render it.
 */
package com.amazon.device.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final List<DTBAdSize> ads;

    DTBAdResponse(List<DTBAdSize> ads) {
        this.ads = new ArrayList<>(ads);
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }

    /** The price point of a size, "t" + width + "x" + height (the key of a line item's price map). */
    public String getPricePoints(DTBAdSize size) {
        return ads.contains(size) ? "t" + size.getWidth() + "x" + size.getHeight() : null;
    }

    String getPricePoint() {
        return ads.isEmpty() ? null : getPricePoints(ads.get(0));
    }

    public Bundle getRenderingBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : getRenderingMap().entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public Map<String, Object> getRenderingMap() {
        Map<String, Object> map = new HashMap<>();
        if (!ads.isEmpty()) {
            DTBAdSize size = ads.get(0);
            map.put("slotUUID", size.getSlotUUID());
            map.put("amzn_b", getPricePoint());
            map.put("amzn_w", size.getWidth());
            map.put("amzn_h", size.getHeight());
        }
        return map;
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + getRenderingMap();
    }
}

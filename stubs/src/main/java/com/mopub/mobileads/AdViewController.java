/*
 * Stand-in for the MoPub SDK, not the real SDK: holds the answer of the last load.
 */
package com.mopub.mobileads;

import com.mopub.network.AdReport;
import com.mopub.network.AdResponse;

public class AdViewController {
    private AdResponse adResponse;

    void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public AdReport getAdReport() {
        return adResponse == null ? null : new AdReport(adResponse);
    }
}

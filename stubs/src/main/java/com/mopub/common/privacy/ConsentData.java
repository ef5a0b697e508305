/*
 * Stand-in for the MoPub SDK, not the real SDK: the links shown with a consent request.
 */
package com.mopub.common.privacy;

public class ConsentData {
    public String getCurrentPrivacyPolicyLink() {
        return "https://www.mopub.com/legal/privacy";
    }

    public String getCurrentVendorListLink() {
        return "https://www.mopub.com/legal/partners";
    }
}

/*
 * Stand-in for the MoPub SDK, not the real SDK: keeps the consent it is given and reports it.
 * GDPR is taken to apply; the consent dialog is due while the status is unknown.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private final ConsentData consentData = new ConsentData();
    private volatile ConsentStatus status = ConsentStatus.UNKNOWN;

    public void grantConsent() {
        status = ConsentStatus.EXPLICIT_YES;
    }

    public void revokeConsent() {
        status = ConsentStatus.EXPLICIT_NO;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return status;
    }

    public Boolean gdprApplies() {
        return Boolean.TRUE;
    }

    public boolean shouldShowConsentDialog() {
        return status == ConsentStatus.UNKNOWN;
    }

    public ConsentData getConsentData() {
        return consentData;
    }
}

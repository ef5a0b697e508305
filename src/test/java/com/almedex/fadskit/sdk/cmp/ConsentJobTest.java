/*
 * Checks the consent flow end to end through a delegate that collects every FAdsKitConsentData
 * reported. The first initialize call must report a full record with both MoPub legal URLs. Two
 * later initialize calls, one after granting and one after revoking consent in MoPub, must each
 * report again with the matching dialog flag. Each step waits for the list to reach an exact size,
 * so one initialize call must add exactly one report.
 */
package com.almedex.fadskit.sdk.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.cmp.api.FadsKitCmpWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The consent flow starts MoPub with the given unit and reports its consent state to the host's delegate. */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobTest {

    @Test
    public void consentStatusReachesTheDelegateAndFollowsMoPubConsent() throws Exception {
        // No back end is started here; only a Robolectric host activity is built.
        HostHarness.HostActivity host = Robolectric.buildActivity(HostHarness.HostActivity.class).setup().get();
        List<FAdsKitConsentData> received = new ArrayList<>();
        // The delegate is set before initialize so that the list can receive the first report.
        FadsKitCmpWrapper.FAdsKitConsentSetDelegate(received::add);
        FadsKitCmpWrapper.FAdsKitConsentInitialize(host, "consent-unit");

        // Because the check is for size == 1 and not at least 1, a second report at this point
        // would make the wait fail.
        assertTrue(HostHarness.runUntil(() -> received.size() == 1, Duration.ofSeconds(10)));
        assertEquals(new FAdsKitConsentData(true, true, "https://www.mopub.com/legal/privacy",
                "https://www.mopub.com/legal/partners", true), received.get(0));

        // later calls report the current state again: granted needs no dialog, refused asks again
        MoPub.getPersonalInformationManager().grantConsent();
        // The same unit is initialized again; only MoPub's consent state has changed.
        FadsKitCmpWrapper.FAdsKitConsentInitialize(host, "consent-unit");
        assertTrue(HostHarness.runUntil(() -> received.size() == 2, Duration.ofSeconds(10)));
        assertFalse(received.get(1).isShouldConsentShow());

        MoPub.getPersonalInformationManager().revokeConsent();
        FadsKitCmpWrapper.FAdsKitConsentInitialize(host, "consent-unit");
        assertTrue(HostHarness.runUntil(() -> received.size() == 3, Duration.ofSeconds(10)));
        assertTrue(received.get(2).isShouldConsentShow());
    }
}

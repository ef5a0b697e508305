/*
 * Runs the shared load-and-show check for adcolony on banner and rewarded only, the null
 * interstitial leaving that format off, each format naming its own zone id.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class AdColonyJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("adcolony", "{app_id: 'ac-app', all_zone_ids: '[\"ac-b\",\"ac-r\"]'}", "{app_id: 'ac-app', zone_id: 'ac-b', all_zone_ids: '[\"ac-b\",\"ac-r\"]'}", null, "{app_id: 'ac-app', zone_id: 'ac-r', all_zone_ids: '[\"ac-b\",\"ac-r\"]'}");
    }
}

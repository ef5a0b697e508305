package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class SmaatoJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("smaato", "{publisherId: '1100'}", "{adSpaceId: '130'}", "{adSpaceId: '131'}", "{adSpaceId: '132'}");
    }
}

/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public final class Signals {
    private Signals() {
    }

    public enum Api { VPAID_1, VPAID_2, MRAID_1, ORMMA, MRAID_2, MRAID_3, OMID_1 }

    public enum PlaybackMethod { AutoPlaySoundOff }

    public enum Protocols { VAST_1_0, VAST_2_0, VAST_2_0_Wrapper }
}

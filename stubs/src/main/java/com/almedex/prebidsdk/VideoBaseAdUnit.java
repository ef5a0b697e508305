/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

import java.util.List;

public abstract class VideoBaseAdUnit extends AdUnit {
    private Parameters parameters;

    VideoBaseAdUnit(String configId) {
        super(configId);
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static class Parameters {
        private List<Signals.Api> api;

        /**
         * This setter and the next two drop their list here, unlike the Prebid SDK, which keeps it
         * for video bids.
         */
        public void setMimes(List<String> mimes) {
        }

        public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) {
        }

        public void setProtocols(List<Signals.Protocols> protocols) {
        }

        public List<Signals.Api> getApi() {
            return api;
        }

        public void setApi(List<Signals.Api> api) {
            this.api = api;
        }
    }
}

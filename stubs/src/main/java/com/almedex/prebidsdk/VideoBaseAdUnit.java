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
        private List<String> mimes;
        private List<Signals.PlaybackMethod> playbackMethod;
        private List<Signals.Protocols> protocols;
        private List<Signals.Api> api;

        public List<String> getMimes() {
            return mimes;
        }

        public void setMimes(List<String> mimes) {
            this.mimes = mimes;
        }

        public List<Signals.PlaybackMethod> getPlaybackMethod() {
            return playbackMethod;
        }

        public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) {
            this.playbackMethod = playbackMethod;
        }

        public List<Signals.Protocols> getProtocols() {
            return protocols;
        }

        public void setProtocols(List<Signals.Protocols> protocols) {
            this.protocols = protocols;
        }

        public List<Signals.Api> getApi() {
            return api;
        }

        public void setApi(List<Signals.Api> api) {
            this.api = api;
        }
    }
}

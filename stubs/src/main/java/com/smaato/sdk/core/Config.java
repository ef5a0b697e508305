/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    final boolean loggingEnabled;
    final LogLevel logLevel;

    private Config(boolean loggingEnabled, LogLevel logLevel) {
        this.loggingEnabled = loggingEnabled;
        this.logLevel = logLevel;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static final class ConfigBuilder {
        private boolean loggingEnabled;
        private LogLevel logLevel = LogLevel.INFO;

        public ConfigBuilder enableLogging(boolean enabled) {
            loggingEnabled = enabled;
            return this;
        }

        public ConfigBuilder setLogLevel(LogLevel level) {
            if (level != null) logLevel = level;
            return this;
        }

        public Config build() {
            return new Config(loggingEnabled, logLevel);
        }
    }
}

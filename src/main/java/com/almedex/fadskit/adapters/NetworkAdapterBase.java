package com.almedex.fadskit.adapters;

/**
 * Базовый класс для адаптеров рекламных SDK
 */
abstract public class NetworkAdapterBase implements NetworkAdapterConfiguration {

    /**
     * Subclasses that do not override this report an empty version string.
     */
    @Override
    public String getNetworkSdkVersion() {
        return "";
    }
}

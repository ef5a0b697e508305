/*
 * Callback receiving each adapter's initialization result: its configuration class and an error
 * string.
 */
package com.almedex.fadskit.adapters;

public interface AdapterStateListener {

    void onAdapterInitialized(Class<? extends NetworkAdapterConfiguration> clazz, String error);

}

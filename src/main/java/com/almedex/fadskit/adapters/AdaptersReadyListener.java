package com.almedex.fadskit.adapters;

import java.util.Map;

/**
 * Интерфейс, отвечающий за сообщение об окончании
 * процесса инициализации адаптеров.
 * <p>
 * Extends interface {@link AdapterStateListener}.
 *
 * @see NetworkAdapterInitializer
 */
interface AdaptersReadyListener extends AdapterStateListener {

    /**
     * Данный метод оповещает о полученном результате инициализации.
     *
     * @param instances результат инициализации адаптеров.
     */
    void onInitialized(Map<String, NetworkAdapterConfiguration> instances);
}

package com.almedex.fadskit.sdk.api;

import com.almedex.fadskit.sdk.cmp.FAdsKitConsentData;

/**
 * Implemented by the host to receive the processed GDPR or CCPA consent result.
 */
public interface FAdsKitConsentDelegate {
    /**
     * Метод для получения результатов обработки GDPR или CCPA данных
     */
    public void FAdsKitConsentStatus(FAdsKitConsentData data);

}

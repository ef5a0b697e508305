/*
 * Contract for starting consent; the id may be null.
 */
package com.almedex.fadskit.sdk.cmp

interface ConsentStarter {
    fun startConsent(adUnitId: String?)
}

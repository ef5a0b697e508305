/*
 * Keeps one process-wide ConsentComponent, built under a lock from the first Activity given and
 * dropped by reset so the next getOrCreate builds a fresh one.
 */
package com.almedex.fadskit.sdk.cmp.activity

import android.app.Activity

internal interface ConsentComponent {

    val activity: Activity?
    val coordinator: ConsentCoordinator


    companion object shared {

        private val lock = Any()

        private var instance: ConsentComponent? = null

        /**
         * Once an instance exists, the context argument is ignored and the stored instance is
         * returned.
         */
        fun getOrCreate(context: Activity): ConsentComponent = synchronized(lock) {
            instance ?: ConsentComponentImpl(context).apply {
                instance = this
            }
        }

        val current: ConsentComponent? get() = instance

        fun reset() {
            instance = null
        }
    }
}

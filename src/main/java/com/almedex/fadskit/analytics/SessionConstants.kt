/*
 * Private session timeout of 10; SessionTracker compares against a literal 10L.
 */
package com.almedex.fadskit.analytics

private const val SESSION_TIMEOUT = 10L

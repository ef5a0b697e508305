/*
 * Stand-in for the Fyber (Inneractive) SDK, not the real SDK.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode { CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, INVALID_INPUT }

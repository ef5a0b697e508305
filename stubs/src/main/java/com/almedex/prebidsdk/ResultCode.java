/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public enum ResultCode { SUCCESS, INVALID_ACCOUNT_ID, INVALID_CONFIG_ID, INVALID_HOST_URL }

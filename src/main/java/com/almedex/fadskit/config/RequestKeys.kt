/*
 * Names the parameter keys and fixed values of the device request, and their strings match the
 * literals that RequestParams.createParams writes. Only udgidKey can be read outside this object.
 */
package com.almedex.fadskit.config

object RequestKeys {
    const val udgidKey = "udgid"
    private const val deviceTypeKey = "device_type"
    private const val idfvKey = "idfv"
    private const val wfIdKey = "wf_id"
    private const val sdkVersionKey = "sdk_version"
    private const val packageNameKey = "package_name"
    private const val idfaKey = "idfa"
    private const val apiVersionKey = "api_version"
    private const val osVersionKey = "os_version"
    private const val osNameKey = "os_name"
    private const val idKey = "id"
    private const val adTrackingKey = "adtracking"
    private const val appVerKey = "app_ver"
    private const val deviceModelKey = "device_model"
    private const val amazonManufacturer = "Amazon"
    private const val androidValue = "android"
    private const val androidValueAlt = "android"
    /**
     * These are the two values of the device_type choice in createParams: tablet when isTablet is
     * set, otherwise phone.
     */
    private const val tabletValue = "tablet"
    private const val phoneValue = "phone"
}

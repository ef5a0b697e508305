/*
 * Declares a container name string visible only within this file.
 */
package com.almedex.fadskit.sdk.banner

private const val MAIN_BANNER_CONTAINER = "main_banner_container"

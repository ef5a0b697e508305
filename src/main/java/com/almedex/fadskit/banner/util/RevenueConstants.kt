/*
 * Holds a file-private constant 1000, visible only within this file.
 */
package com.almedex.fadskit.banner.util

private const val THOUSAND = 1000

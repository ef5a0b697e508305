/*
 * Private key names for the request body's items and id fields.
 */
package com.almedex.fadskit.analytics

private const val ITEMS_KEY = "items"
private const val ID_KEY = "id"

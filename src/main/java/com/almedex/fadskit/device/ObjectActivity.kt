package com.almedex.fadskit.device

import android.app.Activity

/**
 * Definition of data on activity state.
 */
internal data class ActivityHolder(val activity: Activity?)

/*
 * Holds default numbers and names for configuration as compile-time constants. Several of them
 * share a value, such as TIMEOUT_15S and TIMEOUT_15S_2, or the four DOUBLE_ZERO entries.
 */
package com.almedex.fadskit.constants

object ConfigDefaults {

    const val CONFIG_NAME = "FAdsKitConfig"

    const val SDK_VERSION: String = "1.0.0"

    const val DELAY_800MS: Long = 800L

    const val TIMEOUT_15S: Long = 15000

    /**
     * The values 1800 and 14400 match these names only when counted in seconds, while the delays
     * and timeouts above are sized in milliseconds, so check the unit at each use.
     */
    const val TTL_30MIN: Long = 1800L

    const val TTL_4H: Long = 14400L

    const val BANNER_WIDTH: Int = 728

    const val MOBILE_WIDTH: Int = 320

    const val INVALID_INT = -1

    const val INVALID_INT_2 = -1

    const val INT_ZERO = 0

    const val DOUBLE_ZERO = 0.0

    const val DOUBLE_ZERO_2 = 0.0

    const val DOUBLE_ZERO_3 = 0.0

    const val DOUBLE_ZERO_4 = 0.0

    /**
     * This compares equal to 0.0 with ==, but Double.compareTo and equals on boxed values treat
     * the two as different.
     */
    const val NEGATIVE_ZERO = -0.0

    const val FLOAT_5 = 5f

    const val FLOAT_5_2 = 5f

    const val TIMEOUT_15S_2 = 15_000L

    const val TIMEOUT_3S = 3000L

    const val DEFAULT_100 = 100

    const val ENABLED_DEFAULT = false

    const val LONG_1000 = 1000L

    const val FLOAT_30 = 30f

    const val FLOAT_10000 = 10000f

    const val INT_5 = 5

    const val INT_90 = 90

    const val INT_1 = 1

    const val FLOAT_5000 = 5000F

    const val INT_10 = 10

    const val LONG_450 = 450L

    const val LONG_20 = 20L

    const val LONG_6 = 6L

    const val LONG_70 = 70L

    const val INT_3 = 3

    const val INT_15 = 15

    const val INT_50 = 50

    const val INT_1000 = 1000

    const val DOUBLE_10 = 10.0

    const val DOUBLE_5 = 5.0

    const val DOUBLE_5_2 = 5.0

    const val INT_5_2 = 5
}

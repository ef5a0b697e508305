/*
 * Stand-in for the Vungle SDK, not the real SDK.
 */
package com.vungle.warren;

public class AdConfig {
}

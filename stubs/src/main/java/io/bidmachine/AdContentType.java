/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine;

public enum AdContentType { All, Static, Video }

/*
 * Reports whether a class can be loaded by its name, logging the failure reason when it cannot.
 */
package com.almedex.fadskit.sdk.ads;

import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

/**
 * Checks whether a class can be loaded by its name.
 */
public final class CheckThatClassExists {

    private CheckThatClassExists(){}

    public static synchronized boolean checkThatClassExists(String name) {
        try {
            // Class.forName also initializes the class; NoClassDefFoundError is caught separately
            // because it is an Error, not an Exception.
            Class.forName(name);
        } catch (NoClassDefFoundError | Exception ex) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_CLASS_NOT_FOUND.getText(),
                    ex.getLocalizedMessage()
            );
            return false;
        }
        return true;
    }
}

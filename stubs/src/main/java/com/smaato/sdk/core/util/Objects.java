/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.core.util;

import java.util.function.Consumer;

public final class Objects {
    private Objects() {
    }

    public static <T> void onNotNull(T object, Consumer<T> action) {
        if (object != null) action.accept(object);
    }
}

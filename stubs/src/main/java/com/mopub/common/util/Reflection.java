/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.common.util;

import java.lang.reflect.Constructor;

public final class Reflection {
    private Reflection() {
    }

    public static <T> T instantiateClassWithEmptyConstructor(String className, Class<? extends T> superclass)
            throws ReflectiveOperationException {
        Constructor<? extends T> constructor = Class.forName(className).asSubclass(superclass).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

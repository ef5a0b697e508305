/*
 * Loads a class by name, checks that it subclasses the requested type, makes its declared
 * no-argument constructor accessible and calls it.
 */
package com.almedex.fadskit.sdk.factories

import java.lang.reflect.InvocationTargetException

/**
 * Builds a class by name through its no-argument constructor, which may be package-private.
 */
object Reflection {
    @JvmStatic
    @Throws(
        ClassNotFoundException::class,
        NoSuchMethodException::class,
        InstantiationException::class,
        IllegalAccessException::class,
        InvocationTargetException::class
    )
    fun <T> instantiateClassWithEmptyConstructor(className: String, superclass: Class<T>): T {
        // asSubclass throws ClassCastException if the class does not extend superclass, before any
        // constructor is looked up.
        val constructor = Class.forName(className).asSubclass(superclass).getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }
}

package com.dorbefen.locationmanager;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for each test, while the library's singletons keep the one
 * they were first given: tests forget them first.
 */
public final class Singletons {
    public static void reset(Class<?>... types) throws ReflectiveOperationException {
        for (Class<?> type : types) {
            // Each type must declare a static field named exactly "instance", or
            // NoSuchFieldException is thrown.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
    }
}

/*
 * Stand-in for a hidden interface of the Android platform. Fresco 0.9.0 calls it, and the
 * android-all jar that Robolectric runs on no longer holds it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

/*
 * Single-method test of one value, usable as a filter condition.
 */
package com.rentaria.sec01.data;

public interface Predicate<T> {
    boolean test(T a);
}

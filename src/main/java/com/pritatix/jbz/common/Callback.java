/*
 * Single-method callback that passes one result of type T back to the caller.
 */
package com.pritatix.jbz.common;

public interface Callback<T> {
    void call(T result);
}

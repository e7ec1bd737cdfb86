/*
 * Single-method callback through which BridgeAsyncTask delivers its result on the UI thread.
 */
package com.pritatix.jbz.task;

public interface ResultCallback<T> {
    void onResult(T result);
}

/*
 * AsyncTask base whose subclasses supply doInBackground; onPostExecute forwards the result to an
 * optional ResultCallback.
 */
package com.pritatix.jbz.core;

import android.os.AsyncTask;

import com.pritatix.jbz.task.ResultCallback;

/**
 * Runs doInBackground off the UI thread and hands its result to the callback on the UI thread.
 */
public abstract class BridgeAsyncTask<T> extends AsyncTask<String, Void, T> {
    private ResultCallback<T> resultCallback;

    public BridgeAsyncTask(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * A subclass that overrides this must call super, as LoadingTask does, or the callback never
     * runs.
     */
    @Override
    protected void onPostExecute(T result) {
        // A null callback is allowed, and the result is then dropped.
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }
}

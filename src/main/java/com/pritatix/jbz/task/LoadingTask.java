/*
 * Ties a Map-returning BridgeAsyncTask to the shared dialog of ProgressDialogHelper. showLoading
 * marks the task and shows the dialog, and onPostExecute dismisses the dialog only for a marked
 * task. Cancelling the dialog cancels the task, and onCancelled builds the cancel result and sends
 * it down the same onPostExecute path.
 */
package com.pritatix.jbz.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.jbz.core.BridgeAsyncTask;
import com.pritatix.jbz.util.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A task that may show a loading dialog while it runs. Cancelling the dialog cancels the task,
 * and the callback then gets {"status":"cancel"}.
 */
public abstract class LoadingTask extends BridgeAsyncTask<Map> {
    /**
     * Set only by showLoading, and it tells onPostExecute whether this task owns the dialog.
     */
    private boolean loading;

    public LoadingTask(ResultCallback<Map> resultCallback) {
        super(resultCallback);
    }

    public void showLoading(Activity activity, String message) {
        loading = true;
        ProgressDialogHelper.show(activity, null, message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // true interrupts the worker thread, and AsyncTask then calls onCancelled instead
                // of onPostExecute.
                cancel(true);
            }
        });
    }

    @Override
    protected void onPostExecute(Map result) {
        // A silent task leaves the shared dialog to the task that showed it.
        if (loading) {
            ProgressDialogHelper.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Map result) {
        Map<String, String> cancelResult = new HashMap<String, String>();
        cancelResult.put("status", "cancel");
        // Reuses onPostExecute, so a cancelled task still dismisses its dialog and calls back
        // exactly once; whatever doInBackground returned is dropped.
        onPostExecute(cancelResult);
    }
}

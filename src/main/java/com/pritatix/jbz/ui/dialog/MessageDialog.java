/*
 * AlertDialog builder subclass that adds nothing to the support-library builder but its context
 * constructor.
 */
package com.pritatix.jbz.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class MessageDialog extends AlertDialog.Builder {

    public MessageDialog(Context context) {
        super(context);
    }
}

/*
 * ButterKnife binding that finds R.id.webview as a WebView and assigns it to the fragment's
 * mWebView. unbind clears that field and this object's target.
 */
package com.pritatix.jbz.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritatix.jbz.R;

public class JbzH5Fragment_ViewBinding implements Unbinder {
    private JbzH5Fragment target;

    public JbzH5Fragment_ViewBinding(JbzH5Fragment target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        JbzH5Fragment target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
    }
}

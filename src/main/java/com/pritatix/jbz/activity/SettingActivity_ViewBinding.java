/*
 * Binds SettingActivity's title view and sends debounced back-button clicks to clickBackIcon. Both
 * views are required, so a missing id fails during construction. unbind nulls the title field,
 * removes the click listener and clears target, and a second call throws.
 */
package com.pritatix.jbz.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritatix.jbz.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    /**
     * Held only so unbind can remove its click listener.
     */
    private View backBtnView;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'titleText'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.back_btn, "method 'clickBackIcon'");
        backBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBackIcon();
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind call fails here because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleText = null;

        backBtnView.setOnClickListener(null);
        backBtnView = null;

    }
}

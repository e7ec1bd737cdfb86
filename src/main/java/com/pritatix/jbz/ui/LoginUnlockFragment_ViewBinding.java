/*
 * ButterKnife binding for LoginUnlockFragment. It assigns the zone, role and user text views and
 * the role picture to the fragment's fields. It wires clicks on more_text to moreSelect and on
 * cancel_text to cancelUnlock. The two clickable views are kept so unbind can remove their
 * listeners, and any missing id makes the findRequired calls throw.
 */
package com.pritatix.jbz.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.jbz.R;

public class LoginUnlockFragment_ViewBinding implements Unbinder {
    private LoginUnlockFragment target;

    private View moreView;
    private View cancelView;

    public LoginUnlockFragment_ViewBinding(final LoginUnlockFragment target, View source) {
        this.target = target;

        target.zoneNameText = Utils.findRequiredViewAsType(source, R.id.zonename_text, "field 'zoneNameText'", TextView.class);
        target.roleNameText = Utils.findRequiredViewAsType(source, R.id.rolename_text, "field 'roleNameText'", TextView.class);
        target.userNameText = Utils.findRequiredViewAsType(source, R.id.username_text, "field 'userNameText'", TextView.class);
        target.rolePicture = Utils.findRequiredViewAsType(source, R.id.role_picture, "field 'rolePicture'", SimpleDraweeView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.more_text, "method 'moreSelect'");
        moreView = view;
        // DebouncingOnClickListener ignores clicks that arrive right after another one, so a
        // double tap calls moreSelect once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.moreSelect();
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel_text, "method 'cancelUnlock'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelUnlock();
            }
        });
    }

    @Override
    public void unbind() {
        LoginUnlockFragment target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zoneNameText = null;
        target.roleNameText = null;
        target.userNameText = null;
        target.rolePicture = null;

        // Removing the listeners drops the click handlers' hold on the fragment after unbind.
        moreView.setOnClickListener(null);
        moreView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}

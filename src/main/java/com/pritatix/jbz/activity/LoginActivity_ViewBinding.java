/*
 * Binds LoginActivity's annotated fields to views found in the source view and attaches debounced
 * click listeners that call its handler methods. Each lookup is required, so a missing id or wrong
 * view type fails during construction and names the field or method in the error. The clickable
 * views are kept so that unbind can detach their listeners, and unbind also nulls the activity's
 * fields. unbind may run only once: target is cleared on the first call and a second call throws.
 */
package com.pritatix.jbz.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.jbz.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind and works as the already-cleared marker.
     */
    private LoginActivity target;
    /**
     * These views are held only so their listeners can be removed in unbind.
     */
    private View codeImageView;
    private View forgetPwdTextView;
    private View guestBtnView;
    private View loginBtnView;
    private View provisionTextView;
    private View pullDownView;
    private View loginPrivacyView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description appears only in the error message when the view is missing or of
        // another type.
        target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.username_edit, "field 'mNameEdit'", EditText.class);
        target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
        target.mCodeRy = Utils.findRequiredViewAsType(source, R.id.code_ry, "field 'mCodeRy'", RelativeLayout.class);
        target.mCodeEdit = Utils.findRequiredViewAsType(source, R.id.code_edit, "field 'mCodeEdit'", EditText.class);
        // code_image is both a field and a click target, so it is looked up once and then cast.
        view = Utils.findRequiredView(source, R.id.code_image, "field 'mCodeImage' and method 'getVerifyCode'");
        target.mCodeImage = Utils.castView(view, R.id.code_image, "field 'mCodeImage'", SimpleDraweeView.class);
        codeImageView = view;
        // The debouncing listener drops rapid repeat clicks, so one quick double tap does not run
        // a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on because getVerifyCode takes a View parameter.
                target.getVerifyCode(v);
            }
        });
        target.mAgreeCheckBox = Utils.findRequiredViewAsType(source, R.id.agree_checkbox, "field 'mAgreeCheckBox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.forget_pwd_text, "field 'mForgetPwdText' and method 'gotoForgetPwdPage'");
        target.mForgetPwdText = Utils.castView(view, R.id.forget_pwd_text, "field 'mForgetPwdText'", TextView.class);
        forgetPwdTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoForgetPwdPage();
            }
        });
        // Views bound only for a method, like this one, get no activity field and are kept just
        // for unbind.
        view = Utils.findRequiredView(source, R.id.guest_btn, "method 'guestScan'");
        guestBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.guestScan();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_btn, "method 'login'");
        loginBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.pull_down, "method 'showLoginHistory'");
        pullDownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showLoginHistory();
            }
        });
        view = Utils.findRequiredView(source, R.id.provision_text, "method 'readProvision'");
        provisionTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.readProvision();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_privacy, "method 'openPrivacy'");
        loginPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openPrivacy();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Guards against a second unbind call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the activity from holding views after unbinding.
        target.mNameEdit = null;
        target.mPasswordEdit = null;
        target.mCodeRy = null;
        target.mCodeEdit = null;
        target.mCodeImage = null;
        target.mAgreeCheckBox = null;
        target.mForgetPwdText = null;

        // Removing each listener breaks the listener's link back to the activity.
        codeImageView.setOnClickListener(null);
        codeImageView = null;
        forgetPwdTextView.setOnClickListener(null);
        forgetPwdTextView = null;
        guestBtnView.setOnClickListener(null);
        guestBtnView = null;
        loginBtnView.setOnClickListener(null);
        loginBtnView = null;
        pullDownView.setOnClickListener(null);
        pullDownView = null;
        provisionTextView.setOnClickListener(null);
        provisionTextView = null;
        loginPrivacyView.setOnClickListener(null);
        loginPrivacyView = null;
    }
}

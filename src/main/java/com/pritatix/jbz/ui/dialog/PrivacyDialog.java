/*
 * Non-cancelable privacy consent dialog built on CustomScaleDialog with a fixed, exactly named
 * layout. showPrivacy stores the caller's callback and adds the dialog under a fixed tag. Once the
 * view is inflated, bindViews wires its text and buttons: agreeing dismisses the dialog and
 * reports to the callback, and declining closes the activity and ends the process.
 */
package com.pritatix.jbz.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pritatix.jbz.R;
import com.pritatix.jbz.activity.H5Activity;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.util.ResUtils;

/**
 * 提示用户同意隐私协议的弹窗
 *
 */
public class PrivacyDialog extends CustomScaleDialog {

    private Callback agreementCallback;

    public PrivacyDialog() {
        this.setLayoutName("jbz_privacy_dialog", true);
        // Portrait uses 0.8 of the width and half the height; landscape uses half the width and
        // wraps its height.
        this.setRatios(0.8f, 0.5f, 0.5f, -1);
        this.setOnViewCreatedListener(new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View rootView, int orientation) {
                bindViews(rootView, orientation);
            }
        });
    }


    @Override
    public void dismiss() {
        // This skips the parent's isAdded check and API branch and always uses the asynchronous
        // state-loss dismissal.
        dismissAllowingStateLoss();
    }


    public void showPrivacy(Activity activity, Callback callback) {
        // The callback is only set here, and the agree handler reads it. A copy that the system
        // restored after the activity was recreated has none, so it makes way for this one.
        this.agreementCallback = callback;
        this.setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId(activity, "style", "LtCommonDialog"));
        // The dialog is not cancelable, so back presses and outside touches cannot close it; only
        // the two buttons do.
        this.setCancelable(false);
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing any fragment held under the same tag in the same transaction as the add keeps
        // only one copy attached.
        Fragment restored = fragmentManager.findFragmentByTag("privacyDialog");
        if (restored != null) {
            transaction.remove(restored);
        }
        transaction.add(this, "privacyDialog");
        transaction.commitAllowingStateLoss();
    }

    private void bindViews(View rootView, int orientation) {
        // These ids must exist in the layout, since each view is used without a null check.
        TextView privacyContent = rootView.findViewById(R.id.privacy_content);
        TextView privacyPage = rootView.findViewById(R.id.privacy_page);
        TextView negativeBtn = rootView.findViewById(R.id.negative_btn);
        TextView positiveBtn = rootView.findViewById(R.id.positive_btn);

        privacyContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Opens the agreement page in H5Activity, passing its address under the url extra.
        privacyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.privacy-host.example/privacy/agreement.do");
                Intent intent = new Intent();
                intent.setClass(getActivity(), H5Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the host activity and then terminates the whole process.
                dismiss();
                getActivity().finish();
                System.exit(0);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no callback registered, agreeing only closes the dialog; otherwise the
                // callback receives 1.
                if (agreementCallback != null) {
                    agreementCallback.call(1);
                }
            }
        });
    }

}

/*
 * Shows the privacy consent dialog as a non-cancelable CustomScaleDialog with a fixed layout, and
 * reports acceptance through a ResultCallback. show stores the callback, applies the dialog style
 * and adds the fragment. Once the layout is inflated, bindPrivacyViews wires the link, decline and
 * accept views: accept dismisses and reports 1, while decline dismisses, finishes the activity and
 * ends the process.
 */
package com.pritatix.jbz.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pritatix.jbz.R;
import com.pritatix.jbz.activity.H5Activity;
import com.pritatix.jbz.task.ResultCallback;
import com.pritatix.jbz.util.ResUtils;

public class PrivacyDialog extends CustomScaleDialog {
    private ResultCallback resultCallback;

    public PrivacyDialog() {
        setLayoutName("jbz_privacy_dialog", true);
        // Portrait takes 0.8 x 0.5 of the screen, e.g. 864 x 960 on 1080 x 1920. Landscape takes
        // half the width, with height -1, which maps to WRAP_CONTENT.
        setSizeRatios(0.8f, 0.5f, 0.5f, -1f);
        setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View rootView, int orientation) {
                bindPrivacyViews(rootView, orientation);
            }
        });
    }

    @Override
    public void dismiss() {
        // Skips the parent's isAdded check and synchronous removal, and always calls
        // dismissAllowingStateLoss.
        dismissAllowingStateLoss();
    }

    public void show(Activity activity, ResultCallback callback) {
        resultCallback = callback;
        int dialogStyle = ResUtils.getResId(activity, "style", "LtCommonDialog");
        // The style has to be set before the fragment is added, because it is read when the dialog
        // is created. Since the dialog is not cancelable, back presses and outside touches do not
        // close it, and only the buttons do.
        setStyle(DialogFragment.STYLE_NO_FRAME, dialogStyle);
        setCancelable(false);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(this, "privacyDialog");
        transaction.commitAllowingStateLoss();
    }

    private void bindPrivacyViews(final View rootView, int orientation) {
        TextView privacyContent = rootView.findViewById(R.id.privacy_content);
        TextView privacyPage = rootView.findViewById(R.id.privacy_page);
        TextView negativeBtn = rootView.findViewById(R.id.negative_btn);
        TextView positiveBtn = rootView.findViewById(R.id.positive_btn);
        privacyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        privacyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens H5Activity with the privacy page address in the "url" extra.
                bundle.putString("url", "https://app.example/app-login/rule");
                Intent intent = new Intent();
                intent.setClass(getActivity(), H5Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The process exits right after the activity finishes, so the callback is never
                // called on decline.
                dismiss();
                getActivity().finish();
                System.exit(0);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != resultCallback) {
                    resultCallback.onResult(1);
                }
            }
        });
    }
}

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
        dismissAllowingStateLoss();
    }

    public void show(Activity m_activity, ResultCallback callback) {
        resultCallback = callback;
        int style_dialog = ResUtils.getResId(m_activity, "style", "LtCommonDialog");
        setStyle(DialogFragment.STYLE_NO_FRAME, style_dialog);
        setCancelable(false);
        FragmentTransaction transaction = m_activity.getFragmentManager().beginTransaction();
        transaction.add(this, "privacyDialog");
        transaction.commitAllowingStateLoss();
    }

    private void bindPrivacyViews(final View rootView, int orientation) {
        TextView tv_privacy_content = rootView.findViewById(R.id.privacy_content);
        TextView tv_privacy_page = rootView.findViewById(R.id.privacy_page);
        TextView btn_if_disagree = rootView.findViewById(R.id.negative_btn);
        TextView btn_iF_agree = rootView.findViewById(R.id.positive_btn);
        tv_privacy_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_privacy_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://app.example/app-login/rule");
                Intent intent = new Intent();
                intent.setClass(getActivity(), H5Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btn_if_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getActivity().finish();
                System.exit(0);
            }
        });

        btn_iF_agree.setOnClickListener(new View.OnClickListener() {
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

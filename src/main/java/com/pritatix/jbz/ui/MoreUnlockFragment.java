/*
 * Dialog of extra unlock choices shown over the unlock screen, whose "type" argument tells it
 * which mode that screen is in. The switch row replaces the fragment in fragment_placeholder with
 * a new LoginUnlockFragment in the other mode. The other-account row opens the login screen, and
 * cancel only closes the dialog.
 */
package com.pritatix.jbz.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.jbz.R;
import com.pritatix.jbz.manager.AccountManager;

/**
 * The unlock options: the other unlock mode, a login with another account, cancel.
 */
public class MoreUnlockFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_unlock, container, false);
        // "type" is "password" when the unlock screen is in password mode
        final boolean passwordMode = getArguments() != null && "password".equals(getArguments().getString("type"));
        TextView switchText = view.findViewById(R.id.switch_mode_text);
        // The row offers the opposite mode, so password mode shows the fingerprint text.
        switchText.setText(passwordMode ? R.string.fingerprint_unlock_text : R.string.password_unlock_text);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUnlockFragment unlockFragment = new LoginUnlockFragment();
                Bundle args = new Bundle();
                // Switching from fingerprint mode sets "password"; switching from password mode
                // leaves type unset, as startLogin does when a fingerprint is enrolled.
                if (!passwordMode) {
                    args.putString("type", "password");
                }
                unlockFragment.setArguments(args);
                // Kept before dismiss, because once this dialog is detached getFragmentManager can
                // return null.
                FragmentManager fragmentManager = getFragmentManager();
                dismiss();
                // the old screen goes first, so its stopListening can't cancel the new screen's
                fragmentManager.beginTransaction()
                        .remove(fragmentManager.findFragmentById(R.id.fragment_placeholder))
                        .commitNowAllowingStateLoss();
                // Allowing state loss lets the switch go through even after the activity's state
                // has been saved; this add runs after the synchronous remove above.
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_placeholder, unlockFragment)
                        .commitAllowingStateLoss();
            }
        });
        view.findViewById(R.id.other_account_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // false opens the login screen rather than the unlock screen, and the current
                // unlock screen stays underneath it.
                AccountManager.getInstance().startLogin(getActivity(), false);
            }
        });
        view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

/*
 * An unlock screen with two modes, chosen by the "type" argument. "password" inflates the password
 * layout and sets mode to 1; anything else inflates the fingerprint layout with mode 0. Both modes
 * show the saved login info. In password mode the typed password is encrypted with DesUtils and
 * passed to AccountManager.unlockWithPassword. In fingerprint mode a callback registered with
 * FingerprintManager completes the unlock on "success", or otherwise shows a shaking message.
 * Cancel starts a full login, and More opens MoreUnlockFragment as a dialog. Fingerprint listening
 * stops in onDestroyView and restarts when the fragment is shown again.
 */
package com.pritatix.jbz.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.R;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.manager.AccountManager;
import com.pritatix.jbz.manager.FingerprintManager;
import com.pritatix.jbz.util.DesUtils;

public class LoginUnlockFragment extends Fragment {
    @BindView(R.id.zonename_text)
    TextView zoneNameText;
    @BindView(R.id.rolename_text)
    TextView roleNameText;
    @BindView(R.id.username_text)
    TextView userNameText;
    @BindView(R.id.role_picture)
    SimpleDraweeView rolePicture;

    /**
     * 0 means fingerprint mode and 1 means password mode; the value is set only in onCreateView.
     */
    private int mode = 0;

    /**
     * Kept so onHiddenChanged can restart listening with the same callback; it stays null in
     * password mode.
     */
    private Callback fingerprintCallback;

    private Unbinder unbinder;

    @OnClick(R.id.cancel_text)
    public void cancelUnlock() {
        AccountManager.getInstance().startLogin(getActivity(), false);
    }

    @OnClick(R.id.more_text)
    public void moreSelect() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        DialogFragment moreUnlockFragment = new MoreUnlockFragment();
        // The dialog is given type "password" only in password mode; in fingerprint mode it gets
        // no arguments.
        if (mode == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "password");
            moreUnlockFragment.setArguments(bundle);
        }
        fragmentTransaction.add(moreUnlockFragment, "more");
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity has already saved its state; the
        // dialog transaction can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_fingerprints_unlock;

        Bundle args = getArguments();
        if (args != null) {
            String unlockType = args.getString("type");
            if ("password".equals(unlockType)) {
                layoutId = R.layout.fragment_password_unlock;
                mode = 1;
            }
        }

        View view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Called after ButterKnife.bind, because it writes to the bound text and image views.
        bindUserInfo();

        if (mode == 1) {
            // These views exist only in the password layout, so they are looked up here rather
            // than bound by ButterKnife.
            final TextView loginSubmitButton = view.findViewById(R.id.login_btn);
            final EditText passwordEdit = view.findViewById(R.id.password_edit);
            loginSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = passwordEdit.getText().toString();
                    // An empty password only shows a toast; no unlock is attempted.
                    if (TextUtils.isEmpty(password)) {
                        showToast(getString(R.string.password_empty_msg));
                    } else {
                        String encryptedPassword = DesUtils.encryptToHex(password, "lt_sdk_login");
                        // A null result from encryptToHex is treated as an encryption failure and
                        // reported with a toast instead of calling unlock.
                        if (encryptedPassword != null) {
                            AccountManager.getInstance().unlockWithPassword(getActivity(), encryptedPassword);
                        } else {
                            showToast(getString(R.string.encrypt_error_msg));
                        }
                    }
                }
            });

            TextView forgetTextView = view.findViewById(R.id.forget_pwd_text);
            forgetTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://help.example"));
                    startActivity(intent);
                }
            });
        } else {
            final TextView remindText = view.findViewById(R.id.remind_text);

            // Shakes the reminder text 8 px left and back. One pass lasts 100 ms and it plays four
            // times (repeat count 3), reversing each time, so after about 400 ms it ends where it
            // started. The overshoot interpolator pushes each pass slightly past -8.
            final TranslateAnimation remindAnimation = new TranslateAnimation(0, -8, 0, 0);
            remindAnimation.setInterpolator(new OvershootInterpolator());
            remindAnimation.setDuration(100);
            remindAnimation.setRepeatCount(3);
            remindAnimation.setRepeatMode(Animation.REVERSE);

            fingerprintCallback = new Callback<String>() {
                @Override
                public void call(String result) {
                    Log.d(AppConfig.TAG, "指纹解锁回调：result =" + result);
                    // The callback can fire after the fragment is detached; the isAdded check
                    // avoids getActivity and getString calls with no host.
                    if (isAdded()) {
                        Log.d(AppConfig.TAG, "LoginUnlockFragment isAdd: " + isAdded());
                        if ("success".equals(result)) {
                            AccountManager.getInstance().completeUnlock(getActivity(), false);
                        } else {
                            String fingerprintsRemind = result;
                            // Only "fail" is turned into the no-match message; any other result
                            // that is not "success" is shown as given.
                            if ("fail".equals(result)) {
                                // 指纹不匹配
                                fingerprintsRemind = getString(R.string.fingerprints_no_match_msg);
                            }
                            remindText.setText(fingerprintsRemind);
                            remindText.startAnimation(remindAnimation);
                        }
                    }
                }
            };
            FingerprintManager.getInstance().startListening(getActivity(), fingerprintCallback);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        // Listening stops when the view is destroyed, and onHiddenChanged starts it again when the
        // fragment is shown.
        FingerprintManager.getInstance().stopListening(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Restarts listening whenever the fragment becomes visible in fingerprint mode; hiding it
        // does not stop listening here.
        if (mode != 1 && !hidden) {
            FingerprintManager.getInstance().startListening(getActivity(), fingerprintCallback);
        }
    }

    private void bindUserInfo() {
        // With no login info the views keep their layout defaults. The zone line is a platform
        // prefix, a dash and the zone name. Channel number "210009" selects the iOS text, and
        // every other channel the Android text, giving for example "<android text>-S1" for zone
        // "S1".
        LoginInfo loginInfo = AccountManager.getInstance().getLoginInfo(getActivity());
        if (loginInfo != null) {
            userNameText.setText(loginInfo.getUsername());

            String prefix = getString(R.string.pritatix_android_text) + "-";
            if ("210009".equals(loginInfo.getChannelNo())) {
                prefix = getString(R.string.pritatix_ios_text) + "-";
            }
            zoneNameText.setText(prefix + loginInfo.getZoneName());
            roleNameText.setText(getString(R.string.role_text) + loginInfo.getRoleName());

            // The role picture is loaded only when an icon string is present; otherwise the view
            // keeps its default.
            if (!TextUtils.isEmpty(loginInfo.getIcon())) {
                Uri uri = Uri.parse(loginInfo.getIcon());
                rolePicture.setImageURI(uri);
            }
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        // Centers the toast on screen instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}

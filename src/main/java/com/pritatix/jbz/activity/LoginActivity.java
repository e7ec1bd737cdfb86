/*
 * Login screen that checks the username, password and agreement checkbox, then shows a captcha
 * dialog whose result goes to doLogin. doLogin encrypts the credentials, builds a timestamped,
 * MD5-signed payload and passes it to LoginService together with the captcha fields as JSON. The
 * login callback branches on the returned status: success saves the account and login history and
 * then moves to a web page in H5Activity, and other results show a toast. A drop-down of earlier
 * usernames, a captcha image that refreshes on tap, and several links opened through openH5Page
 * finish the screen. lastRequestTime is shared by doLogin and refreshCaptcha, and each of them
 * overwrites it.
 */
package com.pritatix.jbz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.jbz.R;
import com.pritatix.jbz.common.Callback;
import com.pritatix.jbz.common.bean.LoginInfo;
import com.pritatix.jbz.manager.AccountManager;
import com.pritatix.jbz.pay.UpgradeManager;
import com.pritatix.jbz.service.LoginService;
import com.pritatix.jbz.ui.adapter.UsernameAdapter;
import com.pritatix.jbz.ui.dialog.CaptchaDialog;
import com.pritatix.jbz.ui.dialog.MessageDialog;
import com.pritatix.jbz.util.FingerprintUtils;
import com.pritatix.jbz.util.JsonUtil;
import com.pritatix.jbz.util.Md5Utils;
import com.pritatix.jbz.util.ResUtils;
import com.pritatix.sdk.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.username_edit)
    EditText mNameEdit;
    @BindView(R.id.password_edit)
    EditText mPasswordEdit;
    @BindView(R.id.code_ry)
    RelativeLayout mCodeRy;
    @BindView(R.id.code_edit)
    EditText mCodeEdit;
    @BindView(R.id.code_image)
    SimpleDraweeView mCodeImage;
    @BindView(R.id.agree_checkbox)
    CheckBox mAgreeCheckBox;
    @BindView(R.id.forget_pwd_text)
    TextView mForgetPwdText;

    /**
     * Created lazily by the first pull-down tap, then reused for every later tap.
     */
    private PopupWindow historyPopup;

    /**
     * Milliseconds since the epoch; doLogin uses it for both the timestamp field and the
     * signature.
     */
    private long lastRequestTime;

    /**
     * Kept in a field while the request runs and cleared in onDestroy.
     */
    private Callback loginCallback;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's theme must supply an action bar, because its content is replaced with a
        // custom layout.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.normal_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        UpgradeManager.getInstance().checkUpgrade(this, true);

        mForgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick(R.id.code_image)
    public void getVerifyCode(View view) {
        refreshCaptcha(mCodeImage);
    }

    @OnClick(R.id.login_btn)
    public void login() {
        // Checks run in order (username, password, agreement) and stop at the first failure, so if
        // both fields are empty only the username message is shown.
        final String username = mNameEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.username_empty_msg));
            return;
        }

        final String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_empty_msg));
            return;
        }

        if (!mAgreeCheckBox.isChecked()) {
            showToast(getString(R.string.no_check_provision_msg));
            return;
        }

        // The login request is sent only when the captcha dialog calls back; the entered
        // credentials are captured as finals for that callback.
        CaptchaDialog dialog = new CaptchaDialog(this);
        dialog.show(new Callback<Map>() {
            @Override
            public void call(Map callbackResult) {
                doLogin(username, password, callbackResult);
            }
        });

    }

    @OnClick({ R.id.guest_btn })
    public void guestScan() {
        String url = "http://www.portal.example/anonymous_login_page.html";
        openUrl(url);
    }

    @OnClick(R.id.login_privacy)
    public void openPrivacy() {
        String url = "http://www.portal.example/privacy/agreement.do";
        openUrl(url);
    }

    @OnClick({ R.id.pull_down })
    public void showLoginHistory() {
        // History is read from AccountManager only when the popup is first built; later taps just
        // hide or show the same popup.
        if (historyPopup != null) {
            if (historyPopup.isShowing()) {
                historyPopup.dismiss();
                historyPopup.setFocusable(false);
            } else {
                // The -20 x offset moves the drop-down 20 pixels left of the username field's left
                // edge.
                historyPopup.showAsDropDown(mNameEdit, -20, 0);
            }
        } else {
            showHistoryPopup();
        }
    }

    @OnClick(R.id.forget_pwd_text)
    public void gotoForgetPwdPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens in an external viewer through ACTION_VIEW, while the other links stay in
        // H5Activity.
        intent.setData(Uri.parse("http://gm.publisher.example"));
        startActivity(intent);
    }

    @OnClick(R.id.provision_text)
    public void readProvision() {
        String url = "http://www.portal.example/common/protocol.html";
        openUrl(url);
    }

    private void showHistoryPopup() {
        List<String> userList = AccountManager.getInstance().getLoginHistory(this);
        // A null history is treated as an empty list, so the adapter and the click listener always
        // have a list to use.
        if (userList == null) {
            userList = new ArrayList<String>();
        }

        View content = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        ListView listView = content.findViewById(R.id.list_view);
        UsernameAdapter adapter = new UsernameAdapter(this,
                R.layout.username_list,
                R.id.username_text,
                R.id.user_delelte,
                userList);
        adapter.setOnDeleteListener(new UsernameAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String username) {
                AccountManager.getInstance().removeLoginHistory(LoginActivity.this, username);
            }
        });
        adapter.setDeleteEnabled(true);
        listView.setAdapter(adapter);

        // Width is taken from the username field at creation time; height is fixed at 300 pixels.
        historyPopup = new PopupWindow(content, mNameEdit.getWidth(), 300);
        final List<String> finalUserList = userList;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list that was given to the adapter.
                String username = finalUserList.get(position);
                mNameEdit.setText(username);
                historyPopup.dismiss();
            }
        });
        historyPopup.setFocusable(true);
        historyPopup.setBackgroundDrawable(new BitmapDrawable());
        historyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        historyPopup.showAsDropDown(mNameEdit, -20, 0);
    }

    @Override
    public void onDestroy() {
        // Drops the activity's reference to the pending login callback.
        loginCallback = null;
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void doLogin(final String username, final String password, Map callbackResult) {
        try {

            Map payload = new HashMap();
            Map captchaMap = new HashMap();
            // A null captcha result stops the login before the timestamp or any payload is
            // created.
            if (callbackResult == null) {
                Toast.makeText(this, "阿里云认证出错，请重试~", Toast.LENGTH_SHORT).show();
                return;
            }

            // Taken once, so the timestamp field and the signature below always carry the same
            // value.
            lastRequestTime = new Date().getTime();

            captchaMap.put("_ltcaptcha_sys", callbackResult.get("_ltcaptcha_sys"));
            // The mode may arrive as a numeric or string value such as 2.0; String.valueOf, then
            // Double.valueOf, then intValue turns it into 2. A missing mode becomes "null", fails
            // to parse and reaches the catch below.
            captchaMap.put("_ltcaptcha_mode", Double.valueOf(String.valueOf(callbackResult.get("_ltcaptcha_mode"))).intValue());
            captchaMap.put("_ltcaptcha_captchaId", callbackResult.get("_ltcaptcha_captchaId"));
            captchaMap.put("_ltcaptcha_captchaCode", callbackResult.get("_ltcaptcha_captchaCode"));
            captchaMap.put("_ltcaptcha_token", callbackResult.get("_ltcaptcha_token"));
            captchaMap.put("_ltcaptcha_sessionId", callbackResult.get("_ltcaptcha_sessionId"));
            captchaMap.put("_ltcaptcha_sig", callbackResult.get("_ltcaptcha_sig"));
            captchaMap.put("_ltcaptcha_scene", callbackResult.get("_ltcaptcha_scene"));

            // Each encryption returning null ends the login with the encryption error toast before
            // any request is sent.
            String finalUsername = CryptoUtil.encrypt(username);
            if (finalUsername == null) {
                showToast(getString(R.string.encrypt_error_msg));
                return;
            }
            payload.put("username", finalUsername);

            String finalPassword = CryptoUtil.encrypt(password);
            if (finalPassword == null) {
                showToast(getString(R.string.encrypt_error_msg));
                return;
            }
            payload.put("password", finalPassword);
            payload.put("timestamp", String.valueOf(lastRequestTime));
            payload.put("mac", FingerprintUtils.getDefaultMac());
            // Each %% in the format writes a literal percent, so the fields are joined by '%',
            // e.g. "...%P%1000%U%lt_sdk_login" for encrypted password P, timestamp 1000 and
            // encrypted username U.
            String sign = Md5Utils.md5(String.format("%s%%%s%%%d%%%s%%%s", null, finalPassword, lastRequestTime, finalUsername, "lt_sdk_login"));
            payload.put("sign", sign);
            String macAddress = FingerprintUtils.getMacAddress(this);
            payload.put("mac", macAddress);

            loginCallback = new Callback<Map>() {
                @Override
                public void call(Map result) {
                    // On success, login info and history are stored before any navigation.
                    if ("success".equals(result.get("status"))) {
                        LoginInfo account = new LoginInfo();
                        account.setUsername(username);
                        account.setToken(String.valueOf(result.get("token")));
                        account.setSessionId(String.valueOf(result.get("session")));
                        AccountManager.getInstance().saveLoginInfo(LoginActivity.this, account);
                        AccountManager.getInstance().addLoginHistory(LoginActivity.this, account);
                        // String.valueOf on a missing key yields the text "null", which is why the
                        // next line compares against it.
                        String promptType = String.valueOf(result.get("promptType"));
                        // A prompt type leads to a dialog that cannot be cancelled; both of its
                        // buttons open a page and finish the activity.
                        if (!TextUtils.isEmpty(promptType) && !"null".equals(promptType)) {
                            MessageDialog messageDialog = new MessageDialog(LoginActivity.this);
                            messageDialog.setMessage(ResUtils.getString(LoginActivity.this, "verify_auth_message"));
                            messageDialog.setPositiveButton(ResUtils.getString(LoginActivity.this, "go_to_verify"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String taoBaoUrl = "http://www.portal.example/personal/zhimaAuthView.do?from=/agreerules.do";
                                    openH5Page(taoBaoUrl, "verifyAuth");
                                    // Finishing after the launch keeps the back button from
                                    // returning to the login screen.
                                    finish();
                                }
                            });
                            messageDialog.setNegativeButton(ResUtils.getString(LoginActivity.this, "cancel_verify"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String rulesUrl = "http://www.portal.example/agreerules.do";
                                    openUrl(rulesUrl);
                                    finish();
                                }
                            });
                            messageDialog.setCancelable(false);
                            messageDialog.create();
                            messageDialog.show();
                        } else {
                            String url = "http://www.portal.example/agreerules.do";
                            openUrl(url);
                            finish();
                        }
                    } else if ("cancel".equals(result.get("status"))) {
                        showToast(getString(R.string.cancel_login_msg));
                    } else if (result.get("message") != null && !"".equals(result.get("message"))) {
                        showToast(String.valueOf(result.get("message")));
                    } else {
                        showToast(ResUtils.getErrorMessage(LoginActivity.this, String.valueOf(result.get("code"))));
                    }
                }
            };

            // Captcha fields travel as one JSON string, separate from the credential payload.
            LoginService.login(this, JsonUtil.toJson(captchaMap), payload, loginCallback);
        } catch (Exception e) {
            // Any exception while the request is built, e.g. from number parsing or encryption,
            // ends in the generic login failure toast.
            e.printStackTrace();
            showToast(getString(R.string.login_fail_msg));
        }
    }

    private void refreshCaptcha(SimpleDraweeView captchaImageView) {
        // Clears the typed code, since it belongs to the previous image.
        if (mCodeEdit != null) {
            mCodeEdit.setText("");
        }
        // the request time also serves as the captcha id
        lastRequestTime = new Date().getTime();
        PipelineDraweeControllerBuilder requestBuilder = Fresco.newDraweeControllerBuilder();
        requestBuilder.setAutoPlayAnimations(true);
        // Each refresh yields a different URI, so the image pipeline treats it as a new request
        // rather than the previous image.
        String imageUrl = "http://captcha.publisher.example/captcha/get.do?id=" + lastRequestTime;
        captchaImageView.setController(requestBuilder.setUri(imageUrl).build());
    }

    /**
     * The target page reads its address and origin from the "url" and "from" extras.
     */
    private void openH5Page(String url, String from) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("from", from);
        Intent intent = new Intent();
        intent.setClass(this, H5Activity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    private void openUrl(String url) {
        // An empty origin marks a plain link, as opposed to the "verifyAuth" page.
        openH5Page(url, "");
    }

}

/*
 * Hosts one fragment chosen by the "fragment" extra, a class name, with MainSettingFragment as the
 * default. All intent extras are passed to it as arguments. The first fragment goes on the back
 * stack, so both the action-bar back button and the system back key close the activity once only
 * that entry is left. setTitle writes to the custom action bar's title view.
 */
package com.pritatix.jbz.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritatix.jbz.R;
import com.pritatix.jbz.ui.MainSettingFragment;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.actionbar_title)
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.setting_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_fragment);
        ButterKnife.bind(this);

        // Uses the platform fragment manager from android.app, matching the Fragment type created
        // below.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment;
        Bundle fragmentParams = this.getIntent().getExtras();
        if (fragmentParams == null || TextUtils.isEmpty(fragmentParams.getString("fragment"))) {
            fragment = new MainSettingFragment();
        } else {
            // Reflection needs a fully qualified name of an android.app.Fragment subclass with a
            // public no-argument constructor; any failure returns null.
            fragment = createFragment(fragmentParams.getString("fragment"));
            if (fragment == null) {
                // If creation fails, the activity stays open with an empty placeholder.
                return;
            }
        }
        fragment.setArguments(fragmentParams);
        transaction.add(R.id.fragment_placeholder, fragment);
        // Putting the initial fragment on the back stack makes it count as one entry, which is why
        // the back handlers compare with 1.
        transaction.addToBackStack(null);
        // Allowing state loss keeps the commit from throwing if the state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    private Fragment createFragment(String fragmentName) {
        try {
            Class<?> fragmentClass = Class.forName(fragmentName);
            return (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @OnClick(R.id.back_btn)
    public void clickBackIcon() {
        FragmentManager fragmentManager = this.getFragmentManager();
        fragmentManager.popBackStack();
        // popBackStack runs asynchronously, so the count still includes the entry being popped:
        // with 2 entries the activity stays, with 1 it finishes.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // With only the initial entry left, the activity finishes instead of popping to an empty
        // container.
        if (backStackCount <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Web-page activity that reuses SettingActivity's fragment hosting by naming JbzH5Fragment in its
 * own intent.
 */
package com.pritatix.jbz.activity;

import android.os.Bundle;

import com.pritatix.jbz.ui.JbzH5Fragment;

/**
 * Shows a web page; the "url" and "from" extras become the page fragment's arguments.
 */
public class H5Activity extends SettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the extra is already on the intent when SettingActivity's
        // onCreate runs.
        getIntent().putExtra("fragment", JbzH5Fragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}

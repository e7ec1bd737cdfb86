/*
 * Settings fragment that sets the activity title, shows the app version read through LogMonitor,
 * and starts an upgrade check through UpgradeManager when the check row is tapped.
 */
package com.pritatix.jbz.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.jbz.R;
import com.pritatix.jbz.pay.UpgradeManager;
import com.pritatix.jbz.util.LogMonitor;

/**
 * The settings screen: the app version and a row that checks for an upgrade.
 */
public class MainSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_setting, container, false);
        // Sets the host activity's title each time the view is created, so returning to this
        // fragment restores it.
        getActivity().setTitle(getString(R.string.setting_title));
        TextView versionText = view.findViewById(R.id.version_text);
        // The version name is joined to the label with no separator, so any spacing must be part
        // of that string resource.
        versionText.setText(getString(R.string.version_text) + LogMonitor.getAppVersionName(getActivity()));
        view.findViewById(R.id.check_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.getInstance().checkUpgrade(getActivity(), false);
            }
        });
        return view;
    }
}

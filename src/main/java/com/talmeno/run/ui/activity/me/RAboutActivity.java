/*
 * About screen that shows the installed version and, each time it resumes, asks the upgrade helper
 * for a newer version name. That answer decides whether the new-version text and the upgrade
 * button are shown. Tapping the button hands off to the helper's check-and-install flow.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.util.RBaiduUpgradeUtil;
import com.quavitia.common.util.SystemUtils;
import com.quavitia.common.util.UiUtils;

/**
 * 关于
 */
public class RAboutActivity extends BaseActivity {

    /**
     * The upgrade button is shown and hidden together with newVersionText, following the fetched
     * version name.
     */
    private TextView curVersionText, newVersionText, upgradeButton;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_about;
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return false;
    }

    @Override
    public void initViews() {
        curVersionText = (TextView) findViewById(R.id.about_cur_version);
        newVersionText = (TextView) findViewById(R.id.about_new_version);
        upgradeButton = (TextView) findViewById(R.id.about_upgrade_btn);

        UiUtils.setClickWithFeedback(upgradeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgrade();
            }
        });
    }

    /**
     * The version check runs on every resume, not only on creation, so returning to the screen
     * refreshes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        curVersionText.setText(getString(R.string.r_format_cur_version, SystemUtils.getAppVersionName()));
        fetchNewVersion();
    }

    /**
     * A null or empty name hides both views; any other name shows both and fills in the formatted
     * text.
     */
    private void showNewVersion(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            newVersionText.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        }
        else {
            newVersionText.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
            newVersionText.setText(getString(R.string.r_format_new_version, versionName));
        }
    }

    /**
     * Starts the update check and install.
     */
    private void upgrade() {
        RBaiduUpgradeUtil.checkUpdateAndInstall(RAboutActivity.this);
    }

    private void fetchNewVersion() {
        RBaiduUpgradeUtil.getNewVersionName(this, new RBaiduUpgradeUtil.OnGetUpgradeInfoListener() {
            @Override
            public void onGetNewVersionName(String versionName) {
                showNewVersion(versionName);
            }
        });
    }
}

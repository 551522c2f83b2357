/*
 * Shows the about page. It picks one of two layouts by AppConfig.aboutUsStyle, wires the back
 * button to finish, and fills the version, channel and description text from GlobalConfig and
 * string resources.
 */
package com.calbeto.wzking.home.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dialog.AppConfig;
import com.gyf.immersionbar.ImmersionBar;

import com.appbox.baseutils.GlobalConfig;
import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends AppBoxBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only style 1 selects the new layout; every other value falls back to the old one. Both
        // layouts therefore need every view looked up below.
        if (AppConfig.aboutUsStyle == 1) {
            setContentView(R.layout.activity_about_us_new);
        } else {
            setContentView(R.layout.activity_about_us);
        }

        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any exception while filling the version text is swallowed and the layout's own text
        // stays. The channel line below has no such guard.
        try {
            TextView versionText = findViewById(R.id.tv_app_version);
            versionText.setText(String.format(getString(R.string.setting_versionname), GlobalConfig.getInstance().getVersionName()));
        } catch (Exception e) {
        }
        TextView channelText = findViewById(R.id.setting_channel);
        channelText.setText(String.format(getString(R.string.setting_channel), GlobalConfig.getInstance().getChannel()));

        TextView aboutText = findViewById(R.id.abount_app_2);
        aboutText.setText(getResources().getString(R.string.abount_app_2));
    }

    @Override
    public void initImmersionBar() {
        // Status bar takes the settings title color with dark icons, and fitsSystemWindows(true)
        // keeps the content below it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public String getPageName() {
        return "p_about_us";
    }
}

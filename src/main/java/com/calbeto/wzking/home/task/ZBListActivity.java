/*
 * Hosts ZBListFragment in layout_content under a back button that closes the page.
 */
package com.calbeto.wzking.home.task;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;

public class ZBListActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zb_list);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ZBListFragment zbListFragment = new ZBListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, zbListFragment).commit();
        }

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar
                .with(this).statusBarColor(R.color.color_FC6D24)
                .fitsSystemWindows(true).statusBarDarkFont(true).init();
    }
}

/*
 * Hosts a CardMainFragment in layout_content under a full-screen immersion bar and closes when its
 * back button is tapped.
 */
package com.calbeto.wzking.home.joy;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;

public class LottieHomeActivity extends AppBoxBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottie);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Added only on a fresh start. The check above prevents a second copy from stacking on
            // the restored one.
            Fragment fragment = new CardMainFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.layout_content, fragment).commit();
        }
        // The back control just finishes the activity, with no other cleanup.
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initImmersionBar() {
        // Uses the color_3F38B9 status bar color with dark status text, and lays the content out
        // full screen behind the bar.
        ImmersionBar.with(this).statusBarColor(R.color.color_3F38B9)
                .statusBarDarkFont(true)
                .fullScreen(true).init();
    }
}

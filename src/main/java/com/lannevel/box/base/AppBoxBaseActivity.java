package com.lannevel.box.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.dialog.TrackerReporter;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: styles the status bar once the content view is set, reports page
 * enter/leave under getPageName() and keeps the isForeground/isAlive state.
 */
public class AppBoxBaseActivity extends FragmentActivity {

    /** True between onResume and onPause. */
    protected boolean isForeground = false;
    /** True between onCreate and onDestroy. */
    protected boolean isAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initImmersionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initImmersionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initImmersionBar();
    }

    /**
     * Status bar of the screen; subclasses override it with their own colours.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Name the page is reported under; null reports nothing.
     */
    public String getPageName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            TrackerReporter.reportEntryPage(pageName, pageParams(pageName));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            TrackerReporter.reportLeavePage(pageName, pageParams(pageName));
        }
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

    private static Map<String, String> pageParams(String pageName) {
        Map<String, String> params = new HashMap<>();
        params.put("act_page", pageName);
        return params;
    }
}

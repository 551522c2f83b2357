package com.lannevel.box.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.dialog.TrackerReporter;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the tab pages. Under the pager's setUserVisibleHint paging the hint can arrive before
 * the page has a view; isPageHidden tells the subclasses so, and setStatusBar() is called only
 * once the page is really shown.
 */
public class BaseFragment extends Fragment {

    /** True while the page has no view or is hidden. */
    protected boolean isPageHidden = true;

    private boolean resumed = false;
    private boolean pageShown = false;

    /**
     * Name the page is reported under; null reports nothing.
     */
    public String getPageName() {
        return null;
    }

    /**
     * Status bar of the page, applied whenever it becomes the visible one; pages override it with
     * their own colours.
     */
    public void setStatusBar() {
        if (getActivity() == null || !getUserVisibleHint()) {
            return;
        }
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPageHidden = isHidden();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isPageHidden && resumed) {
            setStatusBar();
        }
        updatePageShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isPageHidden = hidden || getView() == null;
        if (!isPageHidden && resumed && getUserVisibleHint()) {
            setStatusBar();
        }
        updatePageShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!isPageHidden && getUserVisibleHint()) {
            setStatusBar();
        }
        updatePageShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updatePageShown();
    }

    @Override
    public void onDestroyView() {
        isPageHidden = true;
        updatePageShown();
        super.onDestroyView();
    }

    private void updatePageShown() {
        boolean shown = resumed && !isPageHidden && getUserVisibleHint();
        if (shown == pageShown) {
            return;
        }
        pageShown = shown;
        String pageName = getPageName();
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act_page", pageName);
        if (shown) {
            TrackerReporter.reportEntryPage(pageName, params);
        } else {
            TrackerReporter.reportLeavePage(pageName, params);
        }
    }
}

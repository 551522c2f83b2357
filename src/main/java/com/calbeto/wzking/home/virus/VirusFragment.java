package com.calbeto.wzking.home.virus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannevel.box.fragment.BaseFragment;

/**
 * Page for the "key_virus_page" tab. The tab has no content of its own, so it hosts an empty page.
 */
public class VirusFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}

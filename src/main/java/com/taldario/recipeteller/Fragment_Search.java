/*
 * Hosts the search screen. It inflates fragment_search_v2 and, once the view exists, attaches an
 * in-layout ad under the "search" key. It then looks up the pager, the tab bar, the search field
 * and the voice-search button.
 */
package com.taldario.recipeteller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.taldario.common.AdManager_InsideActivity;

public class Fragment_Search extends _MainTemplate {

    Activity mActivity;
    Context mContext;

    TabLayout tab_layout;
    ViewPager2 view_pager;
    Fragment_Search_Page_Adapter adapter;

    TextInputEditText search;

    ImageButton voiceSearch;

    AdManager_InsideActivity mAdManager_InsideActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) mContext;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reloads the ad after a configuration change such as rotation. The null check skips the
        // reload before onViewCreated, and exceptions are swallowed.
        super.onConfigurationChanged(newConfig);
        try {
            if (mAdManager_InsideActivity != null)
                mAdManager_InsideActivity.adManager.reloadAd();
        } catch (Exception ignore) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search_v2,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner so the ad follows the view, which can be destroyed and
        // recreated while the fragment instance remains.
        mAdManager_InsideActivity = new AdManager_InsideActivity(mActivity,getViewLifecycleOwner(),view,"search");

        view_pager = view.findViewById(R.id.view_pager);
        tab_layout = view.findViewById(R.id.tab_layout);
        search = view.findViewById(R.id.search);
        voiceSearch = view.findViewById(R.id.ic_cerca);
    }
}

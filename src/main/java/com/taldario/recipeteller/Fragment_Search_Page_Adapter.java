/*
 * Supplies a ViewPager2 with one search-result page per category in data; each page comes from
 * Fragment_Search_Single_Page, built from its position and the shared results.
 */
package com.taldario.recipeteller;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.taldario.recipeteller.repository_structs.SearchResults;

public class Fragment_Search_Page_Adapter extends FragmentStateAdapter {

    /**
     * Set by the caller; while it is null the pager has no pages.
     */
    public SearchResults data;

    public Fragment_Search_Page_Adapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return Fragment_Search_Single_Page.newInstance(position,data);
    }

    @Override
    public int getItemCount() {
        // Any exception while reading the categories also gives zero pages.
        try {
            if (data != null) {
                return data.categories.size();
            }
        }catch (Exception ignored){}
        return 0;
    }
}

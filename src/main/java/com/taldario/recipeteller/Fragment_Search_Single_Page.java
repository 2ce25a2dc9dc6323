/*
 * A fragment for one page of search results. newInstance stores the page number and the results,
 * encoded to bytes through SearchResults.ADAPTER, in the argument Bundle, and onCreateView
 * inflates the page layout.
 */
package com.taldario.recipeteller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taldario.recipeteller.repository_structs.SearchResults;

public class Fragment_Search_Single_Page extends Fragment {

    public static Fragment_Search_Single_Page newInstance(int num, SearchResults content) {
        Fragment_Search_Single_Page f = new Fragment_Search_Single_Page();

        Bundle args = new Bundle();
        args.putInt("num", num);
        byte[] temp = SearchResults.ADAPTER.encode(content);
        args.putByteArray("data",temp);
        // Arguments set here go with the fragment when the system recreates it.
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search_single_page, container, false);
    }

}

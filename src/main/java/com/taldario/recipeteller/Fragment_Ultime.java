/*
 * Shows the latest recipes in a vertical list. Building the view wires the adapter, shows the
 * loading element and asks _ApiV2.getLastSection for data; the callback hides the loader, rebuilds
 * the shared list from a JSON array of strings and notifies the adapter. An ad helper is made once
 * the view exists and reloads its ad on configuration changes.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldario.common.AdManager_InsideActivity;
import com.taldario.common.RowCell_Recipe;
import com.taldario.structs.ReceiptList;

import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Ultime extends _MainTemplate {
    /**
     * Shared with ContentAdapter, which reads its size and rows directly, so changes must be
     * followed by a notify call.
     */
    public ArrayList<ReceiptList> list = new ArrayList<ReceiptList>();
    public ContentAdapter adapter = null;
    public RecyclerView listview = null;

    /**
     * Stays null until onViewCreated runs.
     */
    AdManager_InsideActivity mAdManager_InsideActivity;

    // DATA REFRESH
    void onRefreshResult(Boolean success, String result) {

        // Errors are swallowed, so a bad reply never crashes the screen. If parsing fails partway,
        // the rows added before the failure stay and are still shown. For example, a reply of
        // ["a","b"] gives two rows of type "string", and an empty array empties the list.
        try {
            hideLoadingElement();

            list.clear();

            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    ReceiptList item = new ReceiptList(str, "string");
                    list.add(item);
                }
            }catch (Exception ignored) {}

            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

    public void RefreshData(){
        // The reply comes back later through the callback, and both values are passed on
        // unchanged.
        _ApiV2.getLastSection(mContext, (success, result) -> onRefreshResult(success, result));
    }

    @Override
    public void initialize() {
        initialize_app();
    }

    public void initialize_app() {
        listview = view.findViewById(R.id.listview);

        adapter = new ContentAdapter(mContext);

        listview.setHasFixedSize(true);
        listview.setAdapter(adapter);
        listview.setLayoutManager( new LinearLayoutManager(mContext));

        // The loader stays visible until onRefreshResult hides it.
        showLoadingElement();
        RefreshData();
    }

    // ON CONFIGURATION CHANGED
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // A configuration change can come before onViewCreated has built the helper.
            if (mAdManager_InsideActivity != null){
                mAdManager_InsideActivity.adManager.reloadAd();
            }
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        on_create_view();
        // initialize runs after this because initialize_app looks up the list inside view.
        view = inflater.inflate(R.layout.fragment_last, container, false);

        initialize();

        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view's lifecycle owner, so the helper follows the view and not the fragment.
        mAdManager_InsideActivity = new AdManager_InsideActivity(mActivity, getViewLifecycleOwner(), view, "ultime");
    }

    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ContentAdapter(Context context) {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowCell_Recipe.RowHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof RowCell_Recipe.RowHolder){
                RowCell_Recipe.RowHolder _holder = (RowCell_Recipe.RowHolder) holder;
                // Uses the holder's current adapter position instead of the bound position
                // argument.
                RowCell_Recipe.fillCell(mActivity, _holder, list, holder.getAdapterPosition());
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}

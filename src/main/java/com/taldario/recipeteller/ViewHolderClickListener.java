package com.taldario.recipeteller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderClickListener implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final Fragment_Home_New_ListAdapter adapter;

    /**
     * Argument order picks the action. Holder first sets action 1 for an item click; adapter first
     * sets action 0 for the section view.
     */
    public ViewHolderClickListener(RecyclerView.ViewHolder holder, Fragment_Home_New_ListAdapter adapter) {
        this.action = 1;
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Both handlers receive holder, adapter and the clicked view in the same order, whichever
     * constructor was used.
     */
    @Override
    public void onClick(View doClick) {
        switch (action) {
            case 0:
                Fragment_Home_New_ListAdapter.openSectionView(holder, adapter, doClick);
                break;
            default:
                Fragment_Home_New_ListAdapter.handleItemClick(holder, adapter, doClick);
        }
    }

    public ViewHolderClickListener(Fragment_Home_New_ListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.action = 0;
        this.adapter = adapter;
        this.holder = holder;
    }
}

/*
 * Click listener for a Fragment_Home_New_ListAdapter row; the constructor fixes action at 0, so
 * each click opens the section view for the stored holder.
 */
package com.taldario.recipeteller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderClickListener implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final Fragment_Home_New_ListAdapter adapter;

    /**
     * The handler receives holder and the clicked view.
     */
    @Override
    public void onClick(View view) {
        // The only constructor sets action to 0, so this switch always takes case 0.
        switch (action) {
            case 0:
                adapter.openSectionView(holder, view);
                break;
        }
    }

    public ViewHolderClickListener(Fragment_Home_New_ListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.action = 0;
        this.adapter = adapter;
        this.holder = holder;
    }
}

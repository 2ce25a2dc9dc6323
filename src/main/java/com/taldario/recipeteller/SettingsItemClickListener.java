package com.taldario.recipeteller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SettingsItemClickListener implements View.OnClickListener {

    /**
     * Codes for the constructor. Any value other than 0 and 1 runs onItemAction.
     */
    private static final int ACTION_CLICK = 0;
    private static final int ACTION_TOGGLE = 1;

    public final int action;
    public final Fragment_Impostazioni.ContentAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public SettingsItemClickListener(Fragment_Impostazioni.ContentAdapter adapter, RecyclerView.ViewHolder holder, int action) {
        this.adapter = adapter;
        this.holder = holder;
        this.action = action;
    }

    /**
     * All three handlers receive the same adapter, holder and clicked view, so the holder must
     * still belong to this adapter.
     */
    @Override
    public void onClick(View doClick) {
        switch (action) {
            case ACTION_CLICK:
                Fragment_Impostazioni.ContentAdapter.onItemClick(adapter, holder, doClick);
                break;
            case ACTION_TOGGLE:
                Fragment_Impostazioni.ContentAdapter.onItemToggle(adapter, holder, doClick);
                break;
            default:
                Fragment_Impostazioni.ContentAdapter.onItemAction(adapter, holder, doClick);
        }
    }
}

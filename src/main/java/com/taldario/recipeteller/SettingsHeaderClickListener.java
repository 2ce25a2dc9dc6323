package com.taldario.recipeteller;

import android.view.View;

/**
 * Holds no state, so the handler gets only the clicked view.
 */
public final class SettingsHeaderClickListener implements View.OnClickListener {

    @Override
    public void onClick(View doClick) {
        Fragment_Impostazioni.ContentAdapter.onHeaderClick(doClick);
    }
}

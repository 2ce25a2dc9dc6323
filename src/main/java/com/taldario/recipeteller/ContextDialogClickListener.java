package com.taldario.recipeteller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class ContextDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ContextDialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 expects a Context target for the terms dialog, and any other kind a View. Dialog and
     * button index pass through unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                TermsOfServiceKt$TermsOfServiceContent$2$1$3.onTermsDialogClick((Context) target, dialog, which);
                break;
            default:
                Fragment_Impostazioni.ContentAdapter.onRemoveAccountClick((View) target, dialog, which);
        }
    }
}

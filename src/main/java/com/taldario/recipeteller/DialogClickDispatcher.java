package com.taldario.recipeteller;

/**
 * One listener class serves several dialogs, and kind picks the target. Any kind other than 2,
 * such as PopupAlert's 3, falls to _ApiV2.cancelDialog.
 */
public final class DialogClickDispatcher implements android.content.DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int index) {
        switch (this.kind) {
            case 2:
                MainActivity.cancelDialog(dialog, index);
                return;
            default:
                _ApiV2.cancelDialog(dialog, index);
                return;
        }
    }
}

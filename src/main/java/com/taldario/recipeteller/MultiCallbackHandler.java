/*
 * Delivers a success flag and data string to one of four result handlers, and also acts as a
 * rating-form listener that sends feedback through MainActivity. Since cb and onFormSubmitted cast
 * the same target differently, an instance used for the form must hold a MainActivity.
 */
package com.taldario.recipeteller;

import com.taldario.common.RatingDialog;

// Shared callback object: `kind` selects the static handler and the type of `target`.
public final class MultiCallbackHandler implements HandlerCB, RatingDialog.Builder.RatingDialogFormListener {
    public final int kind;
    public final Object target;

    public MultiCallbackHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void cb(Boolean success, String data) {
        // Kind 2 and any value other than 0, 1 and 3 reach Fragment_Ultime, so e.g. kind 2 or 7
        // calls onRefreshResult.
        switch (kind) {
            case 0:
                DetailViewRequestData.Companion.loadOtherRecipes((DetailView) target, success, data);
                break;
            case 1:
                ((DetailViewLettura) target).onDownloadResult(success, data);
                break;
            case 3:
                ((Fragment_Preferiti) target).handleStarredResponse(success, data);
                break;
            default:
                ((Fragment_Ultime) target).onRefreshResult(success, data);
        }
    }

    /**
     * Every kind needs a MainActivity target.
     */
    @Override
    public void onFormSubmitted(String feedback) {
        ((MainActivity) target).sendFeedbackAndPopup(feedback);
    }
}

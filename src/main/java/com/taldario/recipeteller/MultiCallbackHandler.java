package com.taldario.recipeteller;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.taldario.common.RatingDialog;

// Shared callback object: `kind` selects the static handler and the type of `target`.
public final class MultiCallbackHandler implements HandlerCB, RatingDialog.Builder.RatingDialogFormListener, TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final Object target;

    public MultiCallbackHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Any kind other than 0, 1 and 3 reaches the Fragment_Ultime handler. target must match each
     * cast or a ClassCastException is thrown.
     */
    @Override
    public void cb(Boolean ok, String html) {
        switch (kind) {
            case 0:
                DetailView$RequestData$1.loadOtherRecipes((DetailView) target, ok, html);
                break;
            case 1:
                DetailViewLettura.onDownloadResult((DetailViewLettura) target, ok, html);
                break;
            case 3:
                Fragment_Preferiti.handleStarredResponse((Fragment_Preferiti) target, ok, html);
                break;
            default:
                Fragment_Ultime.onRefreshResult((Fragment_Ultime) target, ok, html);
        }
    }

    /**
     * Only kind 2 sends feedback to Fragment_Home_New. Every other kind needs a MainActivity
     * target.
     */
    @Override
    public void onFormSubmitted(String feedback) {
        if (kind == 2) {
            Fragment_Home_New.sendRatingFeedback((Fragment_Home_New) target, feedback);
        } else {
            MainActivity.sendFeedbackAndThank((MainActivity) target, feedback);
        }
    }

    /**
     * Ignores kind, so target must be a View_Search whenever this is used as a tab strategy.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        View_Search.onTabConfigured((View_Search) target, tab, position);
    }
}

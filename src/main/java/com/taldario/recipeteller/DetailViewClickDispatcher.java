/*
 * Routes a view click to one DetailView handler picked by the kind code fixed at construction, so
 * one listener class serves several buttons. Codes 0 to 5 each call a named handler, and any other
 * code goes to ZoomImageTarget's hideZoomOnTap.
 */
package com.taldario.recipeteller;

public final class DetailViewClickDispatcher implements android.view.View.OnClickListener {
    public final int kind;
    public final com.taldario.recipeteller.DetailView detailView;

    public DetailViewClickDispatcher(com.taldario.recipeteller.DetailView detailView, int kind) {
        this.kind = kind;
        this.detailView = detailView;
    }

    @Override
    public final void onClick(android.view.View view) {
        // kind is final, so the handler a listener reaches never changes after it is attached.
        switch (kind) {
            case 0:
                detailView.onHelpFirstTimeClick(view);
                return;
            case 1:
                detailView.onStopClick(view);
                return;
            case 2:
                detailView.onPrevStepClick(view);
                return;
            case 3:
                detailView.onNextStepClick(view);
                return;
            case 4:
                detailView.onPlayClick(view);
                return;
            case 5:
                detailView.onHelpClick(view);
                return;
            default:
                com.taldario.recipeteller.ZoomImageTarget.Companion.hideZoomOnTap(detailView, view);
                return;
        }
    }
}

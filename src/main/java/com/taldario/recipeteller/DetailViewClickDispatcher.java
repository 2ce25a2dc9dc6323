package com.taldario.recipeteller;

/**
 * kind is fixed at construction. Values 0 to 5 select DetailView handlers and any other value
 * hides the zoom, so renumbering a case changes which handler every existing construction site
 * reaches.
 */
public final class DetailViewClickDispatcher implements android.view.View.OnClickListener {
    public final int kind;
    public final com.taldario.recipeteller.DetailView detailView;

    public DetailViewClickDispatcher(com.taldario.recipeteller.DetailView detailView, int kind) {
        this.kind = kind;
        this.detailView = detailView;
    }

    @Override
    public final void onClick(android.view.View view) {
        int selector = this.kind;
        com.taldario.recipeteller.DetailView receiver = this.detailView;
        switch (selector) {
            case 0:
                receiver.onHelpFirstTimeClick(view);
                return;
            case 1:
                receiver.onStopClick(view);
                return;
            case 2:
                receiver.onPrevStepClick(view);
                return;
            case 3:
                receiver.onNextStepClick(view);
                return;
            case 4:
                receiver.onPlayClick(view);
                return;
            case 5:
                receiver.onHelpClick(view);
                return;
            default:
                com.taldario.recipeteller.ZoomImageTarget.Companion.hideZoomOnTap(receiver, view);
                return;
        }
    }
}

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
                com.taldario.recipeteller.DetailView.onHelpFirstTimeClick(receiver, view);
                return;
            case 1:
                com.taldario.recipeteller.DetailView.onStopClick(receiver, view);
                return;
            case 2:
                com.taldario.recipeteller.DetailView.onPrevStepClick(receiver, view);
                return;
            case 3:
                com.taldario.recipeteller.DetailView.onNextStepClick(receiver, view);
                return;
            case 4:
                com.taldario.recipeteller.DetailView.onPlayClick(receiver, view);
                return;
            case 5:
                com.taldario.recipeteller.DetailView.onHelpClick(receiver, view);
                return;
            default:
                com.taldario.recipeteller.DetailView$ZoomImage$request$1.hideZoomOnTap(receiver, view);
                return;
        }
    }
}

package com.taldario.recipeteller;

/**
 * target must have the type cast for its kind, or onClick throws ClassCastException. Any kind
 * other than 0 is treated as a Fragment_YourRecipe adapter.
 */
public final class ViewClickDispatcher implements android.view.View.OnClickListener {
    public final int kind;
    public final java.lang.Object target;

    public ViewClickDispatcher(java.lang.Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                CustomRecipe.ContentAdapter.requestValueFocus((CustomRecipe.ViewHolder) this.target, view);
                return;
            default:
                ((Fragment_YourRecipe.ContentAdapter) this.target).onItemClick(view);
                return;
        }
    }
}

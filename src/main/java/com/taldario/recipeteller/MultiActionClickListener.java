package com.taldario.recipeteller;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

// `kind` selects the click handler and the types of `target` and `extra`.
/**
 * @noinspection unchecked, rawtypes
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * The first constructor argument is stored as target and the second as extra, so callers pass
     * the handler owner first.
     */
    public MultiActionClickListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        // Each case casts both fields. A kind paired with the wrong types throws
        // ClassCastException on click, not at construction. Kinds other than 0, 1 and 4 reach the starred
        // content adapter.
        switch (kind) {
            case 0:
                ((DetailViewAdapter) target).zoomImage((String) extra, view);
                break;
            case 1:
                ((DetailViewAdapter) target).openLinkedRecipe((RecyclerView.ViewHolder) extra, view);
                break;
            case 4:
                ((Fragment_Contattaci) target).sendMail((EditText) extra, view);
                break;
            default:
                ((Fragment_Preferiti.StarredSingleView.ContentAdapter) target).onItemClick((Fragment_Preferiti.StarredSingleView.ViewHolderNormal) extra, view);
                break;
        }
    }
}

package com.taldario.recipeteller;

import android.content.Context;

/**
 * @noinspection unchecked, rawtypes
 */
public final class SectionOpener implements _AppInterface {
    public final int action;
    public final Object owner;
    public final Object data;
    public final String title;

    public SectionOpener(int action, String title, Object owner, Object data) {
        this.action = action;
        this.owner = owner;
        this.data = data;
        this.title = title;
    }

    /**
     * Every action needs the starred ContentAdapter with a Context as data. title is passed
     * unchanged.
     */
    @Override
    public void OpenView() {
        switch (action) {
            default:
                ((Fragment_Preferiti.StarredSingleView.ContentAdapter) owner).openDetailView((Context) data, title);
        }
    }
}

/*
 * A fragment that runs the template's view setup, inflates its layout, then calls initialize once
 * view is assigned.
 */
package com.taldario.recipeteller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_SendYourRecipe extends _MainTemplate {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        on_create_view();
        view = inflater.inflate(R.layout.fragment_preferiti, container, false);

        initialize();

        return  view;
    }


}

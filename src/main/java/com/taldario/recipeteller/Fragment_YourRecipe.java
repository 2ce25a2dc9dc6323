/*
 * A two-column grid of fixed entries on the user's recipe screen. Building the view clears and
 * refills the list, attaches the adapter and sets the grid. Any tap starts the CustomRecipe
 * activity, whichever entry was tapped.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class Fragment_YourRecipe extends _MainTemplate {

    public ContentAdapter adapter = null;
    public RecyclerView listview = null;
    public ArrayList<YourRecipeMain> list = new ArrayList<>();

    public SwipeRefreshLayout swipeContainer;

    @Override
    public void initialize() {
        initialize_app();
    }

    public void initialize_app() {
        // A view created again starts from an empty list.
        list.clear();
        // Only these two entries exist, so the grid fills one row of two cells.
        list.add(new YourRecipeMain("login", "Login", 0,"item"));
        list.add(new YourRecipeMain("add", "Aggiungi ricetta", 0, "item"));

        listview = view.findViewById(R.id.listview);

        adapter = new ContentAdapter(mContext);

        listview.setHasFixedSize(true);
        listview.setAdapter(adapter);
        // The second argument is the column count.
        listview.setLayoutManager( new GridLayoutManager(getContext(),2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        on_create_view();
        view = inflater.inflate(R.layout.fragment_your_recipe_main, container, false);

        initialize();

        return  view;
    }

    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ContentAdapter(Context context) {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ViewHolder){
                ViewHolder _holder = (ViewHolder) holder;

                _holder.name.setText( list.get(position).name );
                // The listener is set again on every bind, so a reused row always gets the current
                // one.
                _holder.itemView.setOnClickListener( view -> onItemClick( view ) );
            }
        }

        void onItemClick(View view) {
            // The view is not used to tell entries apart, so every entry opens the same screen.
            startCustomRecipe(view);
        }

        private void startCustomRecipe(View view) {
            Intent intent = new Intent(getActivity(), CustomRecipe.class);
            // The extra is the same fixed value on every tap.
            intent.putExtra("key", "gg");
            startActivity(intent);

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Static, so holders keep no reference to the fragment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView name = null;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_your_recipe_main_row, parent, false));
            // The row layout must contain a view with id name.
            name = itemView.findViewById(R.id.name);
        }
    }


}

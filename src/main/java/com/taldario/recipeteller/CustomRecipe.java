/*
 * Shows an editable recipe form as a reorderable list, where each CustomRecipeStruct row in the
 * activity's list picks its layout through its type string. onCreate fills the list, then builds
 * the RecyclerView with ContentAdapter and attaches an ItemTouchHelper whose callback sends drags
 * to onItemMove and swipes to onItemDismiss. ContentAdapter and the callback are inner classes, so
 * they read and write the activity's list field directly and change it in place. Any change to
 * that list must be followed by the matching notify call to keep the view in step.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class CustomRecipe extends AppCompatActivity {

    /**
     * Created in initializeView; stays null until onCreate has run.
     */
    public ContentAdapter adapter = null;
    public RecyclerView listview = null;
    /**
     * The only source of rows for ContentAdapter; its order is the on-screen order, and drag or
     * swipe edits change it directly.
     */
    public ArrayList<CustomRecipeStruct> list = new ArrayList<>();


    /**
     * Appends the fixed form rows in display order; calling it again would append duplicates,
     * since the list is not cleared here. The third argument is the type that getItemViewType maps
     * to a layout, and the second is the label shown on plain edit rows.
     */
    public void initializeEditList()
    {
        list.add(new CustomRecipeStruct("title", "Titolo", "singleedit"));
        list.add(new CustomRecipeStruct("foto", "Foto", "picture"));
        list.add(new CustomRecipeStruct("categoria", "Categoria", "choose"));
        list.add(new CustomRecipeStruct("ingredienti", "Ingredienti", "title"));
        list.add(new CustomRecipeStruct("ingredienti", "Ingredienti", "multiadd"));
        list.add(new CustomRecipeStruct("ingredienti", "Ingredienti", "multiadd"));
        list.add(new CustomRecipeStruct("ingredienti", "Ingredienti", "title"));
        list.add(new CustomRecipeStruct("passi", "Ingredienti", "multiadd"));
        list.add(new CustomRecipeStruct("passi", "Ingredienti", "multiadd"));
        list.add(new CustomRecipeStruct("store", "", "store"));
    }


    /**
     * Must run after setContentView so that R.id.listview exists; the touch helper is attached
     * last, around the adapter that already reads the list.
     */
    public void initializeView()
    {

        listview = findViewById(R.id.listview);

        adapter = new ContentAdapter(this);
        // Declares that adapter changes do not alter the RecyclerView's own size, so moves and
        // removals need no full relayout of the parent.
        listview.setHasFixedSize(true);
        listview.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listview.setLayoutManager(mLayoutManager);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(listview);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_recipe);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The list is filled before the adapter is created, so the first layout pass already sees
        // every row.
        initializeEditList();
        initializeView();

        // Relies on setSupportActionBar above having installed the toolbar, so getSupportActionBar
        // returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title leaves the toolbar with the Up arrow and no text.
        this.setTitle("");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                finish();
                return true;

        }

        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }



    /**
     * The holders for non-editing row layouts keep no view references, so onBindViewHolder leaves
     * them as inflated.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {

        public ViewHolderTitle(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_your_recipe_edit_title, parent, false));
        }
    }

    public static class ViewHolderMultiAdd extends RecyclerView.ViewHolder {

        public ViewHolderMultiAdd(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_your_recipe_edit_multi, parent, false));
        }
    }

    public static class ViewHolderStore extends RecyclerView.ViewHolder {

        public ViewHolderStore(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_your_recipe_edit_row_store, parent, false));
        }
    }

    public static class ViewHolderPicture extends RecyclerView.ViewHolder {

        public ViewHolderPicture(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_your_recipe_edit_row_picture, parent, false));
        }
    }




    /**
     * Plain edit row; the only holder type that onBindViewHolder fills, with title taken from the
     * row's name.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView value;

            public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
                super(inflater.inflate(R.layout.fragment_your_recipe_edit_row, parent, false));
                value = itemView.findViewById(R.id.value);
                title = itemView.findViewById(R.id.title);
            }
    }

    /**
     * Adapter over the enclosing activity's list; it also receives drag and swipe events from
     * SimpleItemTouchHelperCallback through ItemTouchHelperAdapter.
     */
    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        /**
         * Keeps no reference to the context; every row comes from the activity's list.
         */
        public ContentAdapter(Context context) {
        }

        /**
         * Maps the trimmed type string to a view type code: singleedit 1, picture 2, store 3,
         * multiadd 5, title 6, anything else 0. For example a row typed " multiadd " trims to
         * multiadd and returns 5, which onCreateViewHolder turns into ViewHolderMultiAdd.
         */
        @Override
        public int getItemViewType(int position) {
            // Note that unlike in ListView adapters, types don't have to be contiguous

            if (list.get(position).type.trim().equals("singleedit")) {return 1;}
            if (list.get(position).type.trim().equals("picture")) {return 2;}
            if (list.get(position).type.trim().equals("store")) {return 3;}
            if (list.get(position).type.trim().equals("multiadd")) {return 5;}
            if (list.get(position).type.trim().equals("title")) {return 6;}

            // Unknown types fall through to 0, which onCreateViewHolder renders as a plain edit
            // row.
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Only plain edit rows have views to fill; every other holder keeps its layout
            // unchanged.
            if (holder instanceof ViewHolder) {
                final ViewHolder vh = (ViewHolder) holder;
                vh.title.setText(list.get(position).name);

                // Tapping anywhere on the row moves input focus to its value field.
                vh.itemView.setOnClickListener(v -> requestValueFocus(vh, v));
            }

        }

        /**
         * The codes here must match getItemViewType: code 1 and any unmatched code share the plain
         * edit row, and code 4 reuses the store layout.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
            } else if (viewType == 2) {
                return new ViewHolderPicture(LayoutInflater.from(parent.getContext()), parent);
            }else if (viewType == 3) {
                return new ViewHolderStore(LayoutInflater.from(parent.getContext()), parent);
            }else if (viewType == 4) {
                return new ViewHolderStore(LayoutInflater.from(parent.getContext()), parent);
            }else if (viewType == 5) {
                return new ViewHolderMultiAdd(LayoutInflater.from(parent.getContext()), parent);
            }else if (viewType == 6) {
                return new ViewHolderTitle(LayoutInflater.from(parent.getContext()), parent);
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
            }

        }

        @Override
        public void onItemDismiss(int position) {
            // The row is removed from the list before the view is told, so the item count and the
            // animation agree; later rows shift up by one position.
            list.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Shifts one item by swapping neighbours step by step. For example, a move from 1 to 3
            // swaps (1,2) and then (2,3): the dragged item ends at 3, and the old items at 2 and 3
            // move up to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // A single move notification describes the whole shift made by the swaps above.
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Called by the row click listener; holder.value must have been found in the row layout,
         * or requestFocus has nothing to act on.
         */
        static void requestValueFocus(ViewHolder holder, View v) {
            holder.value.requestFocus();
        }
    }



    /**
     * Links ItemTouchHelper gestures to the adapter: a long press starts a drag, and a horizontal
     * swipe removes the row.
     */
    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * Every row, whatever its holder type, may be dragged up or down and swiped toward start
         * or end.
         */
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ViewHolder) {
                final ViewHolder vh = (ViewHolder) viewHolder;
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Each step of a drag reports the current adapter positions, so a long drag arrives as
            // a series of short moves.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            // Returning true tells the helper that the move was applied, so the dragged view stays
            // at its new slot.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swipe in either direction deletes the row from the list.
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

    }
}

/*
 * Binds recipe rows in a RecyclerView: RowHolder inflates the cell layout and caches its views,
 * and fillCell writes the title, duration text and icon, difficulty icons and thumbnail for one
 * position, then sets the click listener. Every image goes through Coil's shared ImageLoader as an
 * asynchronous request, each in its own try so one failure does not stop the others. A click
 * passes through Interstitial.TriggerNewView, and DetailView opens only when the ad flow hands
 * control back.
 */
package com.taldario.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.taldario.recipeteller.DetailView;
import com.taldario.recipeteller.R;
import com.taldario.recipeteller._AppInterface;
import com.taldario.structs.DataMessageStructList;
import com.taldario.structs.ReceiptList;

import java.util.ArrayList;

public class RowCell_Recipe {

    /**
     * Inflated with attachToRoot false, since RecyclerView attaches item views itself.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public TextView durata;
        public ImageView diff_1;
        public ImageView diff_2;
        public ImageView diff_3;
        public ImageView icon_durata;

        public RowHolder(LayoutInflater inflater, ViewGroup vg) {
            super(inflater.inflate(R.layout.single_cell_element_single_receipt, vg, false));
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            durata = itemView.findViewById(R.id.durata);
            icon_durata = itemView.findViewById(R.id.icon_durata);
            diff_1 = itemView.findViewById(R.id.diff_1);
            diff_2 = itemView.findViewById(R.id.diff_2);
            diff_3 = itemView.findViewById(R.id.diff_3);
        }
    }

    /**
     * The position is read when the click happens, not when the row was bound, so rows shifted by
     * later inserts or removals still map to the tapped recipe; rif is read before the ad so the
     * detail screen opens for that recipe even if it is shown after the ad closes.
     */
    private static void onRowClick(ArrayList<ReceiptList> mDataReceive, RowHolder holder, Activity activity, View view){
        Context ctx = view.getContext();
        int pos = holder.getBindingAdapterPosition();
        // A row that is being removed or not yet laid out again has no position.
        if (pos == RecyclerView.NO_POSITION) return;
        String rif = mDataReceive.get(pos).rif;

        // Neither autoGoNext nor force: the detail view opens after the ad is closed, or at once
        // if no ad is shown on this tap.
        Interstitial.getInstance(activity).TriggerNewView(activity, false, false, new _AppInterface() {
            @Override
            public void OpenView() {
                openDetailView(ctx,mDataReceive,rif);
            }
        });

    }

    /**
     * Example: for a list [pasta, native entry, soup] with pasta tapped, the intent carries rif of
     * pasta and data_as_list of the two pairs pasta and soup, so indexes in data_as_list can
     * differ from adapter positions. Any exception, such as an entry with a null type, is
     * swallowed and the click opens nothing.
     */
    private static void openDetailView(Context ctx, ArrayList<ReceiptList> mDataReceive, String rif){
        try {
            // Go to detail view
            Intent intent = new Intent(ctx, DetailView.class);
            // Transfer data (or just intent)
            ArrayList<DataMessageStructList> mData_custom = new ArrayList<>();
            for(int i=0;i<mDataReceive.size();i++){
                // escludo le ricette native
                if(!mDataReceive.get(i).type.equals("native"))
                    mData_custom.add(new DataMessageStructList(
                            mDataReceive.get(i).rif,
                            mDataReceive.get(i).nome));
            }
            // setto i dati da passare
            intent.putExtra("rif",rif);
            // putParcelableArrayListExtra accepts only lists of Parcelable items, so
            // DataMessageStructList has to stay Parcelable.
            intent.putParcelableArrayListExtra("data_as_list", mData_custom);
            // se tutto ok
            ctx.startActivity(intent);
        }
        catch (Exception e){

        }
    }


    /**
     * The outer try ends binding at the first exception, such as a null string field, and the
     * views it has not reached yet keep what a recycled holder showed before; the click listener
     * has its own try and is set either way.
     */
    public static void fillCell(Activity activity, RowHolder holder, ArrayList<ReceiptList> mDataReceive, int position) {
        // Set Data for RowHolder -----------------------------
        try {
            holder.title.setText(mDataReceive.get(position).nome);
            // tempo_short wins unless it is "0" or "-": "45" shows as "45'" with the icon visible.
            // Otherwise tempo_richiesto is shown, and the icon is hidden only when
            // tempo_richiesto_as_int is 0.
            if (!mDataReceive.get(position).tempo_short.trim().equals("0") && !mDataReceive.get(position).tempo_short.trim().equals("-")) {
                holder.durata.setText(mDataReceive.get(position).tempo_short + "'");
                holder.icon_durata.setVisibility(View.VISIBLE);
            } else {
                if(mDataReceive.get(position).tempo_richiesto_as_int == 0)
                    holder.icon_durata.setVisibility(View.GONE);
                else
                    holder.icon_durata.setVisibility(View.VISIBLE);
                holder.durata.setText(mDataReceive.get(position).tempo_richiesto);
            }

            // The three range checks cover every int once: below 30, 30 to 59, and 60 or more; for
            // example 45 picks the trenta icon. The image is set even when the icon was hidden
            // above.
            if (mDataReceive.get(position).tempo_richiesto_as_int < 30) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                            .data(R.drawable.meno_trenta)
                            .crossfade(true)
                            .target(holder.icon_durata)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }

            if (mDataReceive.get(position).tempo_richiesto_as_int >= 30 && mDataReceive.get(position).tempo_richiesto_as_int < 60) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                            .data(R.drawable.trenta)
                            .crossfade(true)
                            .target(holder.icon_durata)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }

            if (mDataReceive.get(position).tempo_richiesto_as_int >= 60) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                            .data(R.drawable.piu_ora)
                            .crossfade(true)
                            .target(holder.icon_durata)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }

            // Difficulty ---------------------------------------
            try {
                ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                        .data(R.drawable.diffi)
                        .crossfade(true)
                        .target(holder.diff_1)
                        .build();
                imageLoader.enqueue(request);
            } catch (Exception e) {}

            try {
                ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                        .data(R.drawable.diffi)
                        .crossfade(true)
                        .target(holder.diff_2)
                        .build();
                imageLoader.enqueue(request);
            } catch (Exception e) {}

            try {
                ImageLoader imageLoader = Coil.imageLoader(holder.diff_3.getContext());
                ImageRequest request = new ImageRequest.Builder(holder.diff_3.getContext())
                        .data(R.drawable.diffi)
                        .crossfade(true)
                        .target(holder.diff_3)
                        .build();
                imageLoader.enqueue(request);
            } catch (Exception e) {}


            // difficolta "1", "2" or "3" fills the first one, two or three icons; any other value,
            // like "" or "4", leaves all three at the base image.
            if (mDataReceive.get(position).difficolta.trim().equals("1")) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_1)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }
            if (mDataReceive.get(position).difficolta.trim().equals("2")) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_1)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_2)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }
            if (mDataReceive.get(position).difficolta.trim().equals("3")) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_1)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_2)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_1)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_3.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_3.getContext())
                            .data(R.drawable.diff_vera)
                            .crossfade(true)
                            .target(holder.diff_3)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {}
            }

            // A non-blank tempo_richiesto containing "h" overrides the choices above: the hour
            // icon is requested again and the text becomes tempo_richiesto, even when tempo_short
            // was shown, e.g. "1h 30".
            if (!mDataReceive.get(position).tempo_richiesto.trim().equals("")) {
                if (mDataReceive.get(position).tempo_richiesto.trim().contains("h")) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                                .data(R.drawable.piu_ora)
                                .crossfade(true)
                                .target(holder.icon_durata)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception e) {}
                    holder.durata.setText(mDataReceive.get(position).tempo_richiesto);
                }
            }

            // The default thumbnail path is built from s3_image and foto and asks for a 150x150
            // webp; a non-empty altImage replaces it, with "150x150.webp" appended directly and
            // nothing inserted in between.
            String newImageUrl = "https://images.example/v1/ricette/s3/app.ricette/images/" + mDataReceive.get(position).s3_image + "/"+mDataReceive.get(position).foto +
                    "_small.jpg/get/150x150.webp";
            if (!mDataReceive.get(position).altImage.isEmpty())
                newImageUrl = mDataReceive.get(position).altImage + "150x150.webp";
            // Set Image
            try {
                ImageLoader imageLoader = Coil.imageLoader(holder.image.getContext());
                ImageRequest request = new ImageRequest.Builder(holder.image.getContext())
                        .data(newImageUrl)
                        .crossfade(true)
                        .target(holder.image)
                        .build();
                imageLoader.enqueue(request);
            }catch (Exception e){}
        }catch (Exception e){};

        // Set ClickListener -----------------------------
        try {
            // Setting the listener on each bind replaces the one from the holder's previous item;
            // the lambda captures the holder, not the position, so onRowClick reads the current
            // position at click time.
            holder.itemView.setOnClickListener(view -> onRowClick(mDataReceive, holder, activity, view));
        }catch (Exception e){};
    }
}

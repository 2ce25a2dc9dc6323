/*
 * Shows the recipe list for one tab. The fragment reads its tag from the arguments set by
 * ExtraCatViewMain.pageAdapter, builds a JSON URL from that tag, downloads an array of recipe ids
 * and shows them in a RecyclerView. The inner ContentAdapter reads the fragment's list field
 * directly, so init fills that list on the main thread and calls notifyDataSetChanged to redraw
 * the rows, each drawn by RowCell_Recipe. A loading panel inside rootView is shown while the
 * request runs and hidden when it ends, whether or not it succeeded.
 */
package com.taldario.recipeteller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.taldario.common.AdManager_InsideActivity;
import com.taldario.common.RowCell_Recipe;
import com.taldario.recipeteller.appstart.NetworkManager;
import com.taldario.structs.ReceiptList;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class ExtraCatViewMain_SingleFragment extends Fragment {
    AdManager_InsideActivity mAdManager_InsideActivity;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mAdManager_InsideActivity != null) mAdManager_InsideActivity.adManager.reloadAd();
        } catch (Exception ignored) {
        }
    }

    public Context mContext;

    public Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept, and also the activity when the context is one; mActivity is what
        // fillCell receives when rows are bound.
        mContext = context;

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public String tag = "";

    public RecyclerView listview = null;

    /**
     * Holds the rows of this tab; each successful load clears it and fills it again.
     */
    public ArrayList<ReceiptList> list = new ArrayList<>();

    public ContentAdapter adapter = null;

    public View rootView = null;

    /**
     * An inner, non-static class, so it can read list and mActivity of the owning fragment; its
     * constructor ignores the context passed in.
     */
    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ContentAdapter(Context context) {
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            // onCreateViewHolder only ever makes RowHolder instances, so this check always passes
            // for its own holders; getAdapterPosition gives the row index into list.
            boolean check = holder instanceof RowCell_Recipe.RowHolder;
            if (check) {
                RowCell_Recipe.RowHolder tmpHolder = (RowCell_Recipe.RowHolder) holder;
                RowCell_Recipe.fillCell(ExtraCatViewMain_SingleFragment.this.mActivity, tmpHolder, list, holder.getAdapterPosition());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new RowCell_Recipe.RowHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
        }
    }

    public ExtraCatViewMain_SingleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.extracat_viewmain_singlefragment, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tag comes from the "tag" bundle entry set by pageAdapter.getItem; a bundle without
        // that entry gives an empty string.
        tag = getArguments().getString("tag", "");

        listview = view.findViewById(R.id.listview);
        adapter = new ContentAdapter(getContext());
        listview.setHasFixedSize(true);
        listview.setAdapter(adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listview.setLayoutManager(mLayoutManager);

        // init needs rootView and the adapter assigned above, so it runs last.
        init();
    }

    public void init() {
        this.showLoadingElement();
        String url = tag;
        try {
            // URLEncoder turns spaces into '+', which a URL path does not read as a space, so they
            // are rewritten as %20; for example the tag "primi piatti" becomes primi%20piatti. If
            // encoding throws, the raw tag is used.
            url = URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception ignored) {
        }
        // The encoded tag names the JSON file, so primi%20piatti loads
        // seasonalList/primi%20piatti.json.
        url = "https://cdn.recipes.example/v2/s3-data/irondb/_db_/ricette/seasonalList/" + url + ".json";

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Callback callbackerr = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();

                runOnUi(() -> {
                    try {
                        hideLoadingElement();
                    } catch (Exception ig) {
                    }
                });

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A null body, an error status or a body that is not a JSON array all end in
                    // onFailure, which only hides the panel and leaves the current list in place.
                    Objects.requireNonNull(response.body());
                    if (response.isSuccessful()) {
                        String myResponse = Objects.requireNonNull(response.body()).string();
                        JSONArray jsonArray = new JSONArray(myResponse);
                        runOnUi(() -> {
                            try {
                                hideLoadingElement();
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String id = jsonArray.getString(i);
                                    // Each array entry is taken as a recipe id and paired with the
                                    // fixed second argument "string".
                                    ReceiptList single = new ReceiptList(id, "string");
                                    list.add(single);
                                }

                                // list is the adapter's backing data, so this redraws every row
                                // from the new contents.
                                adapter.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        });
                    } else {
                        // Closed here because only the success branch reads the body.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (Exception ig) {
                    onFailure(call, new IOException(ig));
                }
            }
        };
        FirebasePerfOkHttpClient.enqueue(NetworkManager.client.newCall(request), callbackerr);
    }

    public void showLoadingElement() {
        try {
            // Does nothing before onCreateView has set rootView; a missing panel or a failed cast
            // is ignored.
            if (rootView != null)
                ((RelativeLayout) rootView.findViewById(R.id.loading_panel)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideLoadingElement() {
        try {
            if (rootView != null)
                ((RelativeLayout) rootView.findViewById(R.id.loading_panel)).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Network callbacks arrive off the main thread, so UI work is posted to the main looper.
     */
    private void runOnUi(Runnable r) {
        try {
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Exception ig) {
        }
    }
}

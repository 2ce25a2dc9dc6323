/*
 * Shows the user's starred recipes in a pager that has a leading "all" page followed by one page
 * per category. onCreateView opens a DbManagev2 and calls initialize, which attaches a PageAdapter
 * to a hidden pager and calls LoadStarredData. That method shows the loading element and starts a
 * thread that posts lookupStarredFromDb to the UI thread. lookupStarredFromDb sends each stored
 * row's rif, language and type to _ApiV2.LookupStarred, and handleStarredResponse, or get_data for
 * DataRequest replies, refills list_starred and list_cat and shows either the pager or the empty
 * placeholder. Each page is a StarredSingleView that receives both full lists and its index,
 * filters the recipes itself, and opens DetailView after an interstitial.
 */
package com.taldario.recipeteller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.taldario.common.AdManager_InsideActivity;
import com.taldario.common.Interstitial;
import com.taldario.structs.DataMessageStructList;
import com.taldario.structs.PreferitiStruct;
import com.taldario.structs.PreferitiStructCat;
import com.taldario.utilities.DataRequest;
import com.taldario.utilities.DbManagev2;
import com.taldario.utilities.dataRequestProtocol;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements dataRequestProtocol so get_data receives DataRequest replies, and
 * _Social_Login_Api_Protocol so social login can show and hide the shared loading element.
 */
public class Fragment_Preferiti extends _MainTemplate implements dataRequestProtocol, _Social_Login_Api_Protocol {


    ViewPager mViewPager;
    PageAdapter pageAdapter;
    /**
     * Filled from the lookup reply and passed whole to every page through its arguments Bundle;
     * the pages do the per-category filtering.
     */
    public ArrayList<PreferitiStruct> list_starred = new ArrayList<PreferitiStruct>();
    /**
     * Categories from the reply, with "all" inserted at index 0 once both lists have entries. Its
     * size is the page count, so index 0 is the unfiltered page whenever the pager is visible.
     */
    public ArrayList<PreferitiStructCat> list_cat = new ArrayList<PreferitiStructCat>();
    public LinearLayout preferiti_empty = null;
    public Boolean load_in_progress = false;
    public String next_page = "";
    public Boolean first_time = true;
    public ProgressBar next_page_loading = null;
    /**
     * Created in onCreateView before initialize starts the load, so lookupStarredFromDb can read
     * from it.
     */
    public DbManagev2 db = null;

    AdManager_InsideActivity mAdManager_InsideActivity;

    @Override
    public void initialize () {
        // Reads from view, so onCreateView must inflate and assign view before it calls
        // initialize.
        next_page_loading = view.findViewById(R.id.next_page_loading);
        preferiti_empty = view.findViewById(R.id.preferiti_empty);


        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        pageAdapter = new PageAdapter(getChildFragmentManager());
        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(pageAdapter);
        // Kept hidden until a reply holds at least one recipe and one category.
        mViewPager.setVisibility(View.GONE);

        // Starts the asynchronous load; the results arrive in handleStarredResponse.
        LoadStarredData();

    }


    /**
     * Builds one StarredSingleView per entry in list_cat and reads the outer fragment's lists at
     * the moment each page is created.
     */
    public class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED;
            // off-screen pages stop at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Page index and both full lists decide what the page shows. For example, with
            // list_cat ["all","dolci","primi"], position 0 lists every recipe and position 2 lists
            // only recipes whose type is "primi".
            Fragment fragment = new StarredSingleView();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt(StarredSingleView.ARG_OBJECT, position);
            // The full lists are sent instead of a filtered slice, because
            // StarredSingleView.onCreateView does the filtering.
            args.putParcelableArrayList("list_starred",list_starred);
            args.putParcelableArrayList("list_cat",list_cat);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages
            // built from the old lists are replaced after a reload.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // Maps the category key through configuration.cat_names; any exception, such as an
                // out-of-range position, gives an empty title.
                return configuration.cat_names.get(list_cat.get(position).title);
            }catch (Exception ignored){}
            return "";
        }

        @Override
        public int getCount() {
            // Zero before the first reply, so the pager has no pages until list_cat is filled.
            return list_cat.size();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        on_create_view();
        // view is assigned here because initialize reads from it.
        view = inflater.inflate(R.layout.fragment_preferiti,container,false);

        // Created before initialize so the database exists when lookupStarredFromDb runs.
        db = new DbManagev2(mContext);

        this.initialize();

        return view;
    }

    /**
     * Shows the loading element, then starts a thread whose only job is to post
     * lookupStarredFromDb back to the UI thread, so the database read and the request run on the
     * main thread.
     */
    public void LoadStarredData() {
        showLoadingElement();

        new Thread(this::postToUiThread).start();
    }

    @Override
    public void loading_done() {
        // Hides the empty placeholder and restarts the whole load from the database.
        preferiti_empty.setVisibility(View.GONE);
        showLoadingElement();
        LoadStarredData();
    }



    /**
     * Handles replies delivered through dataRequestProtocol. Only a "LookupStarred" reply with
     * HTTP 200 is parsed; any other reply just hides the loading element. Parsing follows the same
     * rules as handleStarredResponse.
     */
    @Override
    public void get_data(DataRequest request) {
        hideLoadingElement();
        if (request.rif.trim().equals("LookupStarred") && request.response_code == HttpURLConnection.HTTP_OK) {
            try {
                // Both lists are cleared first so a reload replaces the old entries instead of
                // appending to them.
                list_cat.clear();
                list_starred.clear();

                JSONObject json = new JSONObject(request.data);

                if (json.has("data")) {
                    // Each array and each element is read as a string and parsed again, so
                    // elements are accepted whether they arrive as JSON values or as JSON-encoded
                    // strings.
                    JSONArray jsonArray = new JSONArray(json.getString("data"));
                    for (int i=0;i < jsonArray.length();i++) {
                        JSONObject item = new JSONObject(jsonArray.getString(i));
                        list_starred.add(new PreferitiStruct(item));
                    }
                }
                if (json.has("list_cat")) {
                    JSONArray jsonArray = new JSONArray(json.getString("list_cat"));
                    for (int i=0;i < jsonArray.length();i++) {
                        String item = jsonArray.getString(i);
                        list_cat.add(new PreferitiStructCat(item));
                    }
                }

                // Both lists must be non-empty; "all" is then prepended so page 0 is unfiltered.
                // For example, categories ["dolci","primi"] become ["all","dolci","primi"], which
                // gives three pages.
                if (list_starred.size() > 0 && list_cat.size() > 0) {
                    list_cat.add(0,new PreferitiStructCat("all"));
                    pageAdapter.notifyDataSetChanged();
                    mViewPager.setVisibility(View.VISIBLE);
                    preferiti_empty.setVisibility(View.GONE);
                } else {
                    mViewPager.setVisibility(View.GONE);
                    preferiti_empty.setVisibility(View.VISIBLE);
                }


            } catch (Exception ignored) {
            }
        }
    }



    //region Social Login API


    @Override
    public void social_loading_show() {
        showLoadingElement();
    }

    @Override
    public void social_loading_hide() {
        hideLoadingElement();
    }
    //endregion

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner so the ad follows this view's lifetime rather than the
        // fragment instance's; "preferiti" is the key passed for this screen.
        mAdManager_InsideActivity = new AdManager_InsideActivity(mActivity,getViewLifecycleOwner(),view,"preferiti");

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reloads the ad after a configuration change such as rotation. The null check skips the
        // reload before onViewCreated, and any exception from it is swallowed.
        super.onConfigurationChanged(newConfig);
        try {
            if (mAdManager_InsideActivity != null)
                mAdManager_InsideActivity.adManager.reloadAd();
        } catch (Exception ignore) {}
    }

    /**
     * One page of the pager. It filters the recipes in its arguments down to its category and
     * lists them in a RecyclerView. It is static so the framework can recreate it without an outer
     * instance.
     */
    public static class StarredSingleView extends Fragment {
        /**
         * Bundle key that holds the page index.
         */
        public static final String ARG_OBJECT = "object";

        public RecyclerView listview = null;
        public ContentAdapter adapter_list = null;
        public Context mContext;
        public Activity mActivity;

        /**
         * Index of this page in list_cat; 0 means every recipe is shown.
         */
        public int current = 0;
        /**
         * The page's own filtered list, built from new PreferitiStruct instances; the adapter's
         * positions index into it.
         */
        public ArrayList<PreferitiStruct> list_starred = new ArrayList<PreferitiStruct>();

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            mContext = context;
            // mActivity is set only when the context is an Activity; otherwise it stays null and
            // the interstitial call receives null.
            if (context instanceof Activity) {
                mActivity = (Activity) mContext;
            }
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.layout_starred_single_view, container, false);
            Bundle args = getArguments();

            try {
                // A missing Bundle or list throws into the catch below, so the page's list is left
                // empty and the RecyclerView is not set up.
                current = args.getInt(ARG_OBJECT);
                ArrayList<PreferitiStruct> list_starred_all = args.getParcelableArrayList("list_starred");
                ArrayList<PreferitiStructCat> list_cat = args.getParcelableArrayList("list_cat");

                // Filtering happens only when both lists have entries. Index 0 copies every
                // recipe; any other index keeps the recipes whose trimmed type equals the trimmed
                // title at that index. For example, current 1 with list_cat ["all","dolci"] keeps
                // only "dolci" recipes.
                if (list_starred_all.size() > 0 && list_cat.size() > 0) {
                    if (current == 0) {
                        for (int i=0;i < list_starred_all.size();i++) {
                            list_starred.add(new PreferitiStruct(list_starred_all.get(i)));
                        }
                    } else {
                        for (int i=0;i < list_starred_all.size();i++) {
                            if (list_starred_all.get(i).type.trim().equals(list_cat.get(current).title.trim()))
                                list_starred.add(new PreferitiStruct(list_starred_all.get(i)));
                        }
                    }
                }



                listview = rootView.findViewById(R.id.listview);
                adapter_list = new ContentAdapter(getContext(),this);
                // Tells RecyclerView that changes in adapter content do not change the list's own
                // size, which avoids extra layout passes.
                listview.setHasFixedSize(true);
                listview.setAdapter(adapter_list);
                LinearLayoutManager llm_account = new LinearLayoutManager(getContext());
                listview.setLayoutManager(llm_account);



            } catch (Exception ignored) {}

            return rootView;
        }


        /**
         * Binds the rows of the enclosing page. main is the same StarredSingleView whose
         * list_starred the other methods read directly.
         */
        public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            public Context context;
            StarredSingleView main;

            public ContentAdapter(Context ctx, StarredSingleView ss) {
                context = ctx;
                main = ss;
            }

            /**
             * Starts DetailView with the clicked ref and, as data_as_list, the ref and title of
             * every recipe on this page in display order. A failure to start the activity is
             * swallowed.
             */
            void openDetailView(Context context, String rif_ricetta) {
                try {
                    Intent in = new Intent(context,DetailView.class);

                    ArrayList<DataMessageStructList> data_as_list = new ArrayList<DataMessageStructList>();
                    for (int i=0;i < list_starred.size();i++) {
                        data_as_list.add(new DataMessageStructList(list_starred.get(i).rif_ricetta,list_starred.get(i).titolo));
                    }
                    in.putExtra("rif",rif_ricetta);
                    in.putParcelableArrayListExtra("data_as_list",data_as_list);
                    context.startActivity(in);
                } catch (Exception ignored) {}
            }

            void onItemClick(@NonNull ViewHolderNormal holder, View view) {

                // The context comes from the clicked row's view and is passed both to the
                // interstitial and to openDetailView.
                final Context ctx = view.getContext();
                // The ref is captured before the interstitial, so the callback opens the recipe
                // that was actually clicked. A row with no position opens nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                final String rif_ricetta = list_starred.get(holder.getAdapterPosition()).rif_ricetta;

                // Opens the detail view once the interstitial is done
                Interstitial.getInstance(ctx).TriggerNewView(mActivity,false,false,() -> openDetailView(ctx, rif_ricetta));


            }


            @Override
            public int getItemCount() {
                // Reads the page's filtered list, so an empty category gives an empty list.
                return main.list_starred.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawholder, int position) {

                // Only one view type exists, so the cast from onCreateViewHolder's holder always
                // succeeds.
                ViewHolderNormal holder = (ViewHolderNormal) rawholder;
                holder.title.setText(list_starred.get(position).titolo);
                holder.title.setTag(String.valueOf(position));


                // Minutes parsed from tempo_short. They stay 0 when the text is not a plain
                // integer, for example "-" or " 0" with spaces.
                int int_tempo = 0;
                try {
                    int_tempo = Integer.parseInt(list_starred.get(position).tempo_short);
                } catch (Exception ignored){}

                // When tempo_short is "0" or "-", the full tempo_richiesto text is shown and
                // int_tempo is 0, so the icon is hidden. Otherwise tempo_short is shown with an
                // apostrophe, so "45" becomes "45'".
                if (list_starred.get(position).tempo_short.trim().equals("0") || list_starred.get(position).tempo_short.trim().equals("-")) {
                    if (int_tempo == 0)
                        holder.icon_durata.setVisibility(View.GONE);
                    else
                        holder.icon_durata.setVisibility(View.VISIBLE);

                    holder.durata.setText(list_starred.get(position).tempo_richiesto);

                } else {
                    holder.durata.setText(list_starred.get(position).tempo_short + "'");
                    holder.icon_durata.setVisibility(View.VISIBLE);
                }


                /*********************************
                 * TEMPO
                 *********************************/
                if (int_tempo < 30) {
                    // Exactly one duration icon is chosen by minutes: under 30 (including the
                    // unparsed 0 case) gives meno_trenta, 30 to 59 gives trenta, 60 and over gives
                    // piu_ora. For example, 45 selects trenta.
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                                .data(R.drawable.meno_trenta)
                                .crossfade(true)
                                .target(holder.icon_durata)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {

                    }
                }
                if (int_tempo >= 30 && int_tempo < 60) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                                .data(R.drawable.trenta)
                                .crossfade(true)
                                .target(holder.icon_durata)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {

                    }
                }
                if (int_tempo >= 60) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                                .data(R.drawable.piu_ora)
                                .crossfade(true)
                                .target(holder.icon_durata)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {

                    }

                }
                /*********************************
                 * FINE TEMPO
                 *********************************/

                /*********************************
                 * RESET DIFFICOLTA
                 *********************************/
                try {
                    // The three difficulty icons are first reset to diffi so a recycled row keeps
                    // no filled icons from its previous recipe; the diff_vera requests below are
                    // enqueued after these.
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                            .data(R.drawable.diffi)
                            .crossfade(true)
                            .target(holder.diff_1)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception ignored) {
                }

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                            .data(R.drawable.diffi)
                            .crossfade(true)
                            .target(holder.diff_2)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception ignored) {
                }

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.diff_3.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.diff_3.getContext())
                            .data(R.drawable.diffi)
                            .crossfade(true)
                            .target(holder.diff_3)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception ignored) {
                }


                // A difficolta of "1", "2" or "3" fills that many icons from the left with
                // diff_vera, and any other value leaves all three empty. For example, "2" fills
                // diff_1 and diff_2.
                if (list_starred.get(position).difficolta.trim().equals("1")) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_1)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }
                }
                if (list_starred.get(position).difficolta.trim().equals("2")) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_1)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }

                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_2)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }


                }
                if (list_starred.get(position).difficolta.trim().equals("3")) {
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_1.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_1.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_1)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }

                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_2.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_2.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_2)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }


                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.diff_3.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.diff_3.getContext())
                                .data(R.drawable.diff_vera)
                                .crossfade(true)
                                .target(holder.diff_3)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {
                    }

                }
                /*********************************
                 * FINE DIFFICOLTA
                 *********************************/

                if (!list_starred.get(position).tempo_richiesto.trim().equals("") && list_starred.get(position).tempo_richiesto.trim().contains("h")) {
                    // A tempo_richiesto containing "h" overrides the minute-based choice: piu_ora
                    // is loaded again as the icon, and the full text replaces the "NN'" label set
                    // above.
                    try {
                        ImageLoader imageLoader = Coil.imageLoader(holder.icon_durata.getContext());
                        ImageRequest request = new ImageRequest.Builder(holder.icon_durata.getContext())
                                .data(R.drawable.piu_ora)
                                .crossfade(true)
                                .target(holder.icon_durata)
                                .build();
                        imageLoader.enqueue(request);
                    } catch (Exception ignored) {

                    }

                    holder.durata.setText(list_starred.get(position).tempo_richiesto);
                }


                // Cleared first so a recycled row does not show the previous recipe's picture
                // while the new one loads.
                holder.image.setImageBitmap(null);
                // The URL uses s3_image as a folder and foto with a "_big.jpg" suffix, then asks
                // for a 150x150 webp version of that image.
                String path = "https://cloudimage.example/v1/ricette/s3/app.ricette/images/" +
                        list_starred.get(position).s3_image +
                        "/" +
                        list_starred.get(position).foto +
                        "_big.jpg/get/150x150.webp";

                try {
                    ImageLoader imageLoader = Coil.imageLoader(holder.image.getContext());
                    ImageRequest request = new ImageRequest.Builder(holder.image.getContext())
                            .data(path)
                            .crossfade(true)
                            .target(holder.image)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception ignored) {
                }

                // The listener gets the holder rather than position, so a click uses the row's
                // current adapter position even if the list moved after binding.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolderNormal(LayoutInflater.from(parent.getContext()),parent);
            }
        }

        /**
         * Finds the row's views in single_cell_element_single_receipt once, so each bind only sets
         * their content.
         */
        public static class ViewHolderNormal extends RecyclerView.ViewHolder {

            public TextView title = null;
            public ImageView image = null;
            public TextView durata = null;
            public ImageView icon_durata = null;
            public ImageView diff_1 = null;
            public ImageView diff_2 = null;
            public ImageView diff_3 = null;


            public ViewHolderNormal(LayoutInflater inflater, ViewGroup parent) {
                super(inflater.inflate(R.layout.single_cell_element_single_receipt,parent,false));
                title = itemView.findViewById(R.id.title);
                image = itemView.findViewById(R.id.image);
                durata = itemView.findViewById(R.id.durata);
                icon_durata = itemView.findViewById(R.id.icon_durata);
                diff_1 = itemView.findViewById(R.id.diff_1);
                diff_2 = itemView.findViewById(R.id.diff_2);
                diff_3 = itemView.findViewById(R.id.diff_3);
            }
        }
    }

    /**
     * Handles the result of the lookup request started in lookupStarredFromDb and parses the reply
     * with the same rules as get_data.
     */
    void handleStarredResponse(Boolean success, String msg) {
        try {
            hideLoadingElement();
            list_cat.clear();
            list_starred.clear();

            JSONObject json = new JSONObject(msg);

            if (json.has("data")) {
                JSONArray jsonArray = new JSONArray(json.getString("data"));
                for (int i=0;i < jsonArray.length();i++) {
                    JSONObject item = new JSONObject(jsonArray.getString(i));
                    list_starred.add(new PreferitiStruct(item));
                }
            }
            if (json.has("list_cat")) {
                JSONArray jsonArray = new JSONArray(json.getString("list_cat"));
                for (int i=0;i < jsonArray.length();i++) {
                    String item = jsonArray.getString(i);
                    list_cat.add(new PreferitiStructCat(item));
                }
            }

            if (list_starred.size() > 0 && list_cat.size() > 0) {
                list_cat.add(0,new PreferitiStructCat("all"));
                pageAdapter.notifyDataSetChanged();
                mViewPager.setVisibility(View.VISIBLE);
                preferiti_empty.setVisibility(View.GONE);
            } else {
                mViewPager.setVisibility(View.GONE);
                preferiti_empty.setVisibility(View.VISIBLE);
            }


        } catch (Exception ignored) {
            // An answer that cannot be read leaves the lists empty, and the placeholder shows.
            pageAdapter.notifyDataSetChanged();
            mViewPager.setVisibility(View.GONE);
            preferiti_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread through postToUiThread. With no stored rows it shows the placeholder
     * without calling the server; otherwise it sends a JSON array with one {rif, language, type}
     * object per row.
     */
    void lookupStarredFromDb() {
        List<Map<String,String>> mdata = db.read_data();
        if (mdata.size() == 0) {
            hideLoadingElement();
            preferiti_empty.setVisibility(View.VISIBLE);
        } else {
            try {
                JSONArray jsonArraySend = new JSONArray();
                for (int i=0;i<mdata.size();i++) {
                    JSONObject item = new JSONObject();
                    item.put("rif",mdata.get(i).get("rif"));
                    item.put("language",mdata.get(i).get("language"));
                    item.put("type",mdata.get(i).get("type"));
                    jsonArraySend.put(item);
                }

                // The loading element shown by LoadStarredData stays visible until
                // handleStarredResponse hides it.
                _ApiV2.LookupStarred(mContext, jsonArraySend.toString(), (success, msg) -> handleStarredResponse(success, msg));

            } catch (Exception ignored){}
        }
    }

    /**
     * Body of the background thread started by LoadStarredData. mActivity must be non-null, so the
     * load needs the fragment to be attached to an activity.
     */
    void postToUiThread() {
        mActivity.runOnUiThread(this::lookupStarredFromDb);
    }

}

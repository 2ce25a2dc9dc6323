/*
 * Shows a screen of tabbed recipe lists. The activity makes the toolbar transparent, loads a
 * header image and a top bar color from _AppData, then downloads a JSON array of tag strings and
 * turns each tag into one ViewPager tab. The activity and its pageAdapter share one tagList
 * instance, so getTags fills that list on the main thread and notifies the adapter, which rebuilds
 * the tabs. Each tab's page is an ExtraCatViewMain_SingleFragment that gets its tag in a Bundle. A
 * loading panel is shown when the download starts and hidden when it ends, whether or not it
 * succeeded.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.taldario.common.AdManager_InsideActivity;
import com.taldario.recipeteller.appstart.NetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class ExtraCatViewMain extends AppCompatActivity {
    AdManager_InsideActivity mAdManager_InsideActivity;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Asks the ad manager to reload its ad after a configuration change such as a
            // rotation; the null check covers a change that arrives before onCreate has assigned
            // the field.
            if (mAdManager_InsideActivity!=null) mAdManager_InsideActivity.adManager.reloadAd();
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_cat_view_main);

        mAdManager_InsideActivity = new AdManager_InsideActivity(this, this, findViewById(R.id.main_container_All), "extraCat");

        // All setup steps sit in one try block, so an exception in any step silently skips the
        // steps after it, including the tag download at the end.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar ab = getSupportActionBar();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle("");

            try {
                ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            } catch (Exception ig) {}

            // The adapter gets the same ArrayList object as the tagList field, not a copy; that
            // list starts empty, so the pager has no tabs until getTags fills it.
            adapter = new pageAdapter(this, getSupportFragmentManager(), tagList);
            ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            // setupWithViewPager makes the TabLayout take its titles from getPageTitle and refresh
            // them when the adapter reports a change.
            tabLayout.setupWithViewPager(viewPager);

            ImageView imgTop = findViewById(R.id.headerImage);
            try {
                ImageLoader imageLoader = Coil.imageLoader(imgTop.getContext());
                // requireNonNull turns a missing _AppData instance into an exception that the
                // catch swallows, which leaves the header image empty.
                ImageRequest request = new ImageRequest.Builder(imgTop.getContext())
                        .data(Objects.requireNonNull(_AppData.getInstance()).extraCat_TopImage())
                        .crossfade(true)
                        .target(imgTop)
                        .build();
                imageLoader.enqueue(request);
            } catch (Exception ig) {}

            RelativeLayout topBarBg = findViewById(R.id.topBarBg);
            try {
                // Only a non-blank value is applied; Color.parseColor accepts forms such as
                // #ffcc00 and throws on anything else, and the catch then keeps the layout's own
                // background.
                if (!Objects.requireNonNull(_AppData.getInstance()).extraCat_topBarBg().trim().equals("")) topBarBg.setBackgroundColor(Color.parseColor(Objects.requireNonNull(_AppData.getInstance()).extraCat_topBarBg()));
            } catch (Exception ig) {}

            this.getTags();

        } catch (Exception ig) {}
    }

    /**
     * Builds one page per tag: getCount follows the size of tagList, and getItem creates a fresh
     * fragment carrying the tag at that position under the key "tag", which the fragment reads
     * back in onViewCreated.
     */
    public static class pageAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public ArrayList<String> tagList = new ArrayList<>();

        public pageAdapter(Context context, FragmentManager fm, ArrayList<String> mTags) {
            super(fm);
            mContext = context;
            tagList = mTags;
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Fragment newFrag = new ExtraCatViewMain_SingleFragment();
            Bundle bun = new Bundle();
            bun.putString("tag", tagList.get(position));
            newFrag.setArguments(bun);
            return newFrag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // An out-of-range position yields an empty title instead of an exception.
                return tagList.get(position);
            } catch (Exception ig) {
                return "";
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate closes this activity.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public pageAdapter adapter = null;

    /**
     * Shared with the adapter and only changed inside the callback that runOnUi posts to the main
     * thread.
     */
    public ArrayList<String> tagList = new ArrayList<>();

    /**
     * Fetches a JSON array of tag strings. On a failure (network, error status, a body that is not
     * a JSON array) only the loading panel is hidden, and the existing tabs stay as they are.
     */
    public void getTags() {
        this.showLoadingElement();
        String url = "https://cdn.recipes.example/v2/s3-data/irondb/_db_/ricette/seasonalList/tag.json";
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
                    } catch (Exception ig) {}
                });

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A null body throws here and falls into the catch below, which sends it to
                    // onFailure like a network error.
                    Objects.requireNonNull(response.body());
                    if (response.isSuccessful()) {
                        String myResponse = Objects.requireNonNull(response.body()).string();
                        // A body that is not a JSON array throws JSONException while still on the
                        // OkHttp thread and takes the same failure path.
                        JSONArray jsonArray = new JSONArray(myResponse);
                        runOnUi(() -> {
                            try {
                                hideLoadingElement();
                                // Clearing first makes a repeated call replace the tabs instead of
                                // appending to them; because this is the adapter's own list,
                                // notifyDataSetChanged is enough to redraw them.
                                tagList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String mTag = jsonArray.getString(i);
                                    tagList.add(mTag);
                                }

                                adapter.notifyDataSetChanged();
                            } catch (Exception ignored) {}
                        });
                    } else {
                        // The unread body is closed before passing to onFailure, since only the
                        // success branch consumes it through string().
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (Exception ig) {
                    onFailure(call, new IOException(ig));
                }
            }
        };
        // The call goes through the shared NetworkManager client, wrapped by Firebase Performance
        // so the request is recorded.
        FirebasePerfOkHttpClient.enqueue(NetworkManager.client.newCall(request), callbackerr);
    }

    public void showLoadingElement() {
        try {
            ((RelativeLayout) this.findViewById(R.id.loading_panel2)).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    public void hideLoadingElement() {
        try {
            ((RelativeLayout) this.findViewById(R.id.loading_panel2)).setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    /**
     * OkHttp callbacks run off the main thread, so view and adapter updates are posted to the main
     * looper.
     */
    private void runOnUi(Runnable r) {
        try {
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Exception ig) {}
    }

}

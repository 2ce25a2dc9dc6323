/*
 * Shows an AdMob banner with APS bids attached inside a container the host sets, and hides it
 * whenever the user is premium. As a lifecycle observer it reads CommonData's premium LiveData on
 * onCreate and then observes it, so each change runs handlePremiumStatus, which either loads or
 * destroys the banner. bannerContainer must be assigned before onCreate for a banner to appear,
 * and loadAd builds an AdView only while mAdView is null. Pause, resume and destroy are forwarded
 * to the AdView, and creation and resume also start the interstitial and native ad helpers.
 */
package com.taldario.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;


/**
 * Responsible for showing admobs and amazon ads
 */
public class AdManager implements DefaultLifecycleObserver {

    private static final String TAG = "AdManager";

    /**
     * getAdSize casts this to Activity, so it must be an Activity context whenever a banner is
     * built.
     */
    private final Context context;
    /**
     * The current banner. Null means none is shown, and loadAd only builds a new one while it is
     * null.
     */
    private AdView mAdView;
    /**
     * Set by the host before onCreate. While it is null, loadAd and hideAd do nothing.
     */
    public FrameLayout bannerContainer;

    public FrameLayout interstitial_bg;
    public Boolean single_view = false;

    public AdManager(Context context) {
        this.context = context;

        // Starts the interstitial helper as soon as the manager exists, before any lifecycle
        // callback.
        Interstitial.getInstance(context).onCreate();
    }

    /**
     * Maps the default display's rotation to a Configuration orientation: 0 or 180 degrees gives
     * portrait, 90 or 270 gives landscape, and any other value or a thrown exception gives -1.
     */
    public static int getOrientation(Context context){
        try {
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                return Configuration.ORIENTATION_PORTRAIT;
            }
            else if ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }catch (Exception ex){

        }
        return -1;
    }

    public static AdSize getAdSize(Context context){
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp, truncated. For example, 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        if(AdManager.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE){
            double landscape_margin = FirebaseRemoteConfig.getInstance().getDouble("banner_landscape_margin_perc");
            // A missing or zero remote value falls back to 0.9. For example, 2400 px in landscape
            // at density 3 is 800 dp, which trims to 720 dp.
            if(landscape_margin == 0) landscape_margin = 0.9;

            adWidth = (int)((widthPixels / density) * landscape_margin); // shrink the landscape ad to the remote margin, 90% by default
        }

        float heightPixels = outMetrics.heightPixels;
        float height = heightPixels / density;

        // Fallback height is 50 dp, or 90 dp once the screen is taller than 720 dp.
        int standard = 50;
        if(height > 720){
            standard = 90;
        }

        AdSize adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

        // now lets check if we want to use anchored adapt or not
        boolean onlyAdaptive = FirebaseRemoteConfig.getInstance().getBoolean("banner_only_adaptive");

        // The adaptive size wins when it is at least as tall as the fallback or when remote config
        // asks for adaptive only. For example, a 56 dp adaptive height beats a 50 dp fallback, but
        // with a 90 dp fallback a fixed adWidth by 90 size is returned.
        if(standard <= adaptiveAdSize.getHeight() || onlyAdaptive){
            return adaptiveAdSize;
        }

        return new AdSize(adWidth, standard);
    }

    /**
     * An unset premium LiveData counts as not premium.
     */
    public Boolean isPremium(){
        if(CommonData.getInstance().isPremium.getValue() != null) {
            return CommonData.getInstance().isPremium.getValue();
        }
        return false;
    }

    /**
     * Runs on every premium change: non-premium loads the banner, and premium tears it down.
     */
    private void handlePremiumStatus() {
        if (!isPremium()) {
            loadAd();
        } else {
            hideAd();
        }
    }

    private void hideAd() {
        // Destroys the view, detaches it from its parent and clears the field so a later loadAd
        // can rebuild it.
        if(mAdView != null && bannerContainer != null) {
            mAdView.destroy();
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            mAdView = null;
        }
    }

    private void loadAd() {
        // Premium status and the hide_banner and debug remote flags each skip the banner. When any
        // of them does, the interstitial and native loads below are skipped as well.
        if(isPremium()) return;

        if(FirebaseRemoteConfig.getInstance().getBoolean("hide_banner")){
            return;
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // ---------- DEBUG --------------------
        if (remoteConfig.getBoolean("debug")) {return;}
        // -------------------------------------

        if (mAdView == null && bannerContainer != null) {
            mAdView = new AdView(context);

            String bgColor = FirebaseRemoteConfig.getInstance().getString("banner_bg");
            // A blank or "transparent" value leaves the container background unchanged. Any other
            // value must be a color that Color.parseColor accepts, or it throws.
            if(!bgColor.trim().isEmpty() && !bgColor.trim().equals("transparent")){
                bannerContainer.setBackgroundColor(Color.parseColor(bgColor));
            }

            mAdView.setAdUnitId(Constants.ADMOB_BANNER_UNIT);
            AdSize adSize = getAdSize(context);
            mAdView.setAdSize(adSize);
            bannerContainer.addView(mAdView);

            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

            });

            // The APS custom event bundle is built from the slot group APSManager.init registered,
            // so that registration must already have run.
            AdRequest.Builder adBuilder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle())
                    .addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, DTBAdUtil
                            .createAdMobBannerRequestBundle(APSManager.smartBannerGroup));

            AdRequest ad = adBuilder.build();

            mAdView.loadAd(ad);

            // load also interstitial for easier launch
            Interstitial.getInstance(context).onReady();
            NativeAdManager.Shared.loadAd(context);
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Both helper calls are guarded, so a failure there cannot stop the premium handling
        // below.
        try{
            Interstitial.getInstance(context).onCreate(); // load it as soon as possible
            NativeAdManager.Shared.loadAd(context);
        } catch (Exception ex){

        }

        // Handles a premium value that is already set. The observer below also delivers the
        // current value once the owner is active, so handlePremiumStatus can run twice. A second
        // loadAd is a no-op because mAdView is then non-null, and a second hideAd does nothing
        // because mAdView is null.
        if (CommonData.getInstance().isPremium.getValue() != null) {
            handlePremiumStatus();
        }

        CommonData.getInstance().isPremium.observe(owner, isPremium -> handlePremiumStatus());
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Only destroys the view; it stays attached to its container.
        if(mAdView!=null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if(mAdView!=null) mAdView.pause();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Resumes the banner first, then lets the interstitial helper and the native loader react
        // to the resume.
        if(mAdView!=null) mAdView.resume();

        try{
            Interstitial.getInstance(context).onResume();
            NativeAdManager.Shared.loadAd(context);
        } catch (Exception ex){

        }
    }

    /**
     * Rebuilds only when a banner already exists. The new AdView gets a size that getAdSize
     * recomputes for the current display.
     */
    public void reloadAd() {
        if(mAdView!=null && bannerContainer != null) {
            mAdView.destroy();
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            mAdView = null;
            this.loadAd();
        }
    }
}

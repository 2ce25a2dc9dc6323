/*
 * Wires the in-app purchase and ad managers into a host's lifecycle. The IAP manager is observed
 * at once, while the AdManager is attached only after CommonData's isMobileAdsReady delivers a
 * value. Ads are initialized directly when GDPR checking is disabled; otherwise the consent check
 * starts for every screen except "home". The two constructors differ only in that the second finds
 * the banner container in the given view. PreHeightBannerView reserves the banner's height ahead
 * of loading.
 */
package com.taldario.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdSize;
import com.taldario.recipeteller.R;

public class AdManager_InsideActivity {
    /**
     * Created for each host and added as a lifecycle observer in both constructors.
     */
    public IAP_Manager iapManager;

    public AdManager adManager;

    /**
     * This form leaves bannerContainer unset, so its AdManager shows no banner.
     */
    public AdManager_InsideActivity(Context ctx, LifecycleOwner lifecycleOwner, String what){
        // init the iap manager
        iapManager = new IAP_Manager(ctx);
        // init the adManager
        adManager = new AdManager(ctx);

        lifecycleOwner.getLifecycle().addObserver(iapManager);

        // ----------------------------------
        // INIT ADS START
        // ----------------------------------

        GDPRChecker.Shared gdprChecker = GDPRChecker.Shared;

        if (!gdprChecker.getEnabled()) {
            //we initialize ads directly
            CommonData.getInstance().initializeMobileAds(ctx);
        } else {
            // For "home" no consent check starts here. The argument what must not be null, and ctx
            // must otherwise be an Activity.
            if(!what.equals("home")) {
                gdprChecker.gdprCheck((Activity) ctx, ctx);
            }
        }

        // The posted value is never read, so any delivery, even false, attaches the AdManager.
        CommonData.getInstance().isMobileAdsReady.observe(lifecycleOwner, isMobileAdsReady -> {
            try{
                // attach the ad manager only once, even if the value is posted again
                if(!triggered) {
                    triggered = true;

                    // Adding an observer to an owner that is already created replays onCreate,
                    // which reads premium state and loads the banner.
                    lifecycleOwner.getLifecycle().addObserver(adManager);

                    Interstitial.getInstance(ctx).onCreate();
                    NativeAdManager.Shared.loadAd(ctx);
                }
            } catch (Exception ex){

            }
        });
        // ----------------------------------
        // INIT ADS END
        // ----------------------------------
    }

    public AdManager_InsideActivity(Context context, LifecycleOwner lifecycleOwner, View view, String what){
        // init the iap manager
        iapManager = new IAP_Manager(context);
        // init the adManager
        adManager = new AdManager(context);
        // reference the banner if there is one
        if(view!=null) {
            // Looks up R.id.bannerContainer. A view without it leaves the container null, and no
            // banner is shown.
            adManager.bannerContainer = view.findViewById(R.id.bannerContainer);
        }

        lifecycleOwner.getLifecycle().addObserver(iapManager);

        GDPRChecker.Shared gdprChecker = GDPRChecker.Shared;

        if (!gdprChecker.getEnabled()) {
            //we initialize ads directly
            CommonData.getInstance().initializeMobileAds(context);
        } else {
            if(!what.equals("home")) {
                gdprChecker.gdprCheck((Activity) context, context);
            }
        }

        CommonData.getInstance().isMobileAdsReady.observe(lifecycleOwner, isMobileAdsReady -> {
            try{
                // attach the ad manager only once, even if the value is posted again
                if(!triggered) {
                    triggered = true;

                    lifecycleOwner.getLifecycle().addObserver(adManager);

                    Interstitial.getInstance(context).onCreate();
                    NativeAdManager.Shared.loadAd(context);
                }
            } catch (Exception ex){

            }
        });
    }

    /**
     * Shared by both constructors' observers and kept per instance, so each host attaches its own
     * AdManager once.
     */
    boolean triggered = false;

    /**
     * Sets the container height in pixels to the banner height before an ad loads, rounding up.
     * For example, 50 dp at density 2.75 is 137.5, which becomes 138 px. Premium users skip this,
     * and any failure, such as a null container, is swallowed.
     */
    public void PreHeightBannerView(Context context){
        try{
            if(CommonData.getInstance().isPremium()) return;

            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            AdSize adSize = AdManager.getAdSize(context);
            ViewGroup.LayoutParams params = adManager.bannerContainer.getLayoutParams();
            // Calculate the dimensions of the ad

            params.height = (int) Math.ceil(adSize.getHeight() * density);
            adManager.bannerContainer.setLayoutParams(params);
        }catch (Exception ex){

        }
    }

}

/*
 * Keeps one process-wide holder for a full-screen interstitial ad, loads the ad ahead of time, and
 * shows it on the way to a new screen. Lifecycle hooks call load(), which starts
 * preloadInterstitial() only when the ad is missing and the last attempt is over 3 minutes old, or
 * when a held ad is over 30 minutes old. TriggerNewView filters taps through canClick(),
 * remote-config flags and premium status, then asks show(), which shows the ad only on every
 * showEvery-th call unless forced. The caller's action waits in handler until GoNext runs it from
 * the ad's dismiss or show-failure callback, and then a new ad is preloaded.
 */
package com.taldario.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taldario.recipeteller._AppInterface;

public class Interstitial {

    private static final String TAG = "Interstitial";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance;
     * the Context passed by the first caller is the one kept for good, and later callers' contexts
     * are ignored.
     */
    private static volatile Interstitial INSTANCE = null;
    /**
     * Null until a load succeeds, and set back to null when a load fails or once the ad starts
     * showing.
     */
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    /**
     * Action stored by show() just before an ad is shown; GoNext runs it once and clears it.
     */
    private _AppInterface handler = null;
    /**
     * Wall-clock ms when the last preload started; reset to 0 after an ad closes or fails to show
     * so the next load() may start at once.
     */
    private Long lastLoaded=0L;
    /**
     * Calls to show() since the last shown ad; with showEvery 2, call 1 returns false and call 2
     * shows the ad and resets this to 0.
     */
    private int counter=0;
    private int showEvery=2;
    public long mLastClick = 0;

    private Interstitial(Context context) {
        this.mContext = context;
    }

    public static Interstitial getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Interstitial.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Interstitial(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Clearing handler after the call makes a second trigger, such as the delayed autoGoNext run
     * followed by the dismiss callback, do nothing.
     */
    public void GoNext(){
        if(handler != null)
            handler.OpenView();
        handler = null;
    }

    /**
     * Taps within 300 ms of the last accepted one are dropped, and localHandler never runs.
     * Otherwise the view opens either directly or from the ad's dismiss or failure callback.
     */
    public void TriggerNewView(Activity activity, Boolean autoGoNext, Boolean force, _AppInterface localHandler){
        // Rejected taps return before anything else, so localHandler is never called for them.
        if (!canClick()) {
            return;
        }
        CommonData cmd = CommonData.getInstance();
        cmd.isPremium();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if(remoteConfig.getBoolean("hide_int")) {
            localHandler.OpenView();
            return;
        }

        if(remoteConfig.getBoolean("debug")){
            localHandler.OpenView();
            return;
        }

        if(remoteConfig.getBoolean("hide_int"))
            localHandler.OpenView();
        else
        if(cmd.isPremium()) {
            localHandler.OpenView();
        }
        else if(!Interstitial.getInstance(mContext).show(activity, force, new _AppInterface() {
            @Override
            public void OpenView() {
                if(localHandler != null)
                    localHandler.OpenView();
            }
        })) {
            localHandler.OpenView();
        }
        else if(autoGoNext){
            // new Handler() binds to the calling thread's Looper, so this path needs a looper
            // thread such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Interstitial.getInstance(mContext).GoNext();
                    }catch (Exception e){}
                }
            }, 100);
        }
    }

    /**
     * Compares elapsedRealtime against the last accepted tap: with mLastClick 1000, a tap at 1200
     * gives 200 < 300 and is refused without updating mLastClick, while a tap at 1300 is accepted
     * and stored.
     */
    public boolean canClick() {
        try {
            if (SystemClock.elapsedRealtime() - mLastClick < 300) {
                return false;
            }
            mLastClick = SystemClock.elapsedRealtime();
        }
        catch (Exception e){}
        return true;
    }

    /**
     * A premium value that has not been set yet counts as not premium.
     */
    public Boolean isPremium(){
        if(CommonData.getInstance().isPremium.getValue() != null)
            return CommonData.getInstance().isPremium.getValue();
        return false;
    }

    /**
     * lastLoaded is stamped before the request, so a load that fails still holds back the next
     * attempt in load() for 3 minutes; the extras bundle is attached for the custom interstitial
     * event class.
     */
    private void preloadInterstitial() {
        if(isPremium())
            return;

        lastLoaded=System.currentTimeMillis();

        Bundle extras = DTBAdUtil.createAdMobInterstitialRequestBundle(Constants.APS_INT);
        try {
            // AdMob's API to pass the extras in the ad request
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class, extras);

            InterstitialAd.load(mContext, Constants.ADMOB_INT_UNIT, builder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    Log.i(TAG, "onAdLoaded");
                    // Dismissal and show failure act alike: release the pending action, then fetch
                    // the next ad.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            lastLoaded=0L;
                            GoNext();
                            preloadInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when fullscreen content failed to show.
                            lastLoaded=0L;
                            GoNext();
                            preloadInterstitial();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            mInterstitialAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // lastLoaded is left as set, so a retry waits for the 3-minute gap.
                    Log.i(TAG, loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });
        }
        catch (Exception e){

        }
    }

    /**
     * Example: with no ad and the last attempt 4 minutes ago, a preload starts; after only 2
     * minutes, nothing happens. A loaded ad is kept until it is older than 30 minutes (1,800,000
     * ms). Nothing loads in debug mode or before isMobileAdsReady holds a value.
     */
    public void load() {

        if(FirebaseRemoteConfig.getInstance().getBoolean("debug"))
            return;

        if(CommonData.getInstance().isMobileAdsReady.getValue() == null)
            return;

        if(mInterstitialAd ==null) {
            if(lastLoaded < System.currentTimeMillis() -(60000*3))
                preloadInterstitial();
        }
        else if(lastLoaded < System.currentTimeMillis() -(60000*30))
            preloadInterstitial();

    }

    /**
     * All three lifecycle hooks only call load(); its time checks keep repeated calls from
     * starting extra requests.
     */
    public void onCreate() {
        load();
    }

    public void onResume() {
        load();
    }

    public void onReady() {
        load();
    }

    /**
     * The counter grows even when no ad is loaded, so calls made without an ad still count toward
     * the next showing.
     */
    public Boolean show(Activity activity, Boolean force, _AppInterface localHandler){
        counter+=1;
        if (mInterstitialAd != null) {
            if(force || counter >= showEvery){
                counter=0;
                handler=localHandler;
                mInterstitialAd.show(activity);
                return true;
            }
            else
                return false;
        } else {
            // No ad at hand: request one and report false so the caller opens the view itself.
            load();
            return false;
        }
    }

}

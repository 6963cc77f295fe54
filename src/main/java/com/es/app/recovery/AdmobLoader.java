/*
 * Loads and shows AdMob banner, interstitial and rewarded video ads. Every request carries the
 * same network-extras bundle, which holds the personalization choice read from shared preferences.
 * The constructor builds that bundle, initializes the SDK and starts loading an interstitial and a
 * rewarded video, so the first show calls can succeed. Each show method displays its ad only once
 * it has finished loading, and otherwise starts a new load. The class listens to its own rewarded
 * video: closing one reloads it, and a failed video load falls back to the interstitial.
 */
package com.es.app.recovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Class for loading the video, banner and interstitial advertisements
 */
public class AdmobLoader implements RewardedVideoAdListener {

    /**
     * Rewarded video instance; it is reassigned on each load, and this object is registered as its
     * listener.
     */
    private RewardedVideoAd mAd;
    /**
     * Current interstitial; loadInterstitial replaces it, and its close listener reloads it in
     * place.
     */
    private InterstitialAd mInterstitialAd;
    public Context context;
    private String bannerID = "ca-app-pub-0000000000000000/0000000001";
    private String interstitialID = "ca-app-pub-0000000000000000/0000000002";
    private String videoID = "ca-app-pub-0000000000000000/0000000003";
    /**
     * Extras added to every ad request; built once in the constructor, so a later change to the
     * "npa" preference only takes effect for a new AdmobLoader.
     */
    private Bundle extras;
    SharedPreferences prefs;

    /**
     * Constructor
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public AdmobLoader(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        extras = new Bundle();
        String npa = prefs.getString("npa", "NON_PERSONALIZED"); //"NON_PERSONALIZED" or "PERSONALIZED" or "UNKNOWN"
        // Example: a stored "PERSONALIZED" or "UNKNOWN" gives npa "0", while "NON_PERSONALIZED", a
        // missing key (which falls back to that default) or any other value gives "1", which AdMob
        // reads as a request for non-personalized ads.
        extras.putString("npa", npa.equals("PERSONALIZED") || npa.equals("UNKNOWN") ? "0" : "1");

        // The SDK is initialized before the loads below, and extras must already be filled because
        // both loads attach it.
        MobileAds.initialize(this.context, "ca-app-pub-0000000000000000~0000000000");

        // Both fields are still null in a fresh object, so both loads always run here.
        if (mInterstitialAd == null)
            loadInterstitial();

        if (mAd == null)
            loadRewardedVideoAd();
    }

    /**
     * Method for loading the advertising banner
     *
     * @param myLayout
     */

    @SuppressLint("MissingPermission")
    public void admobBanner(LinearLayout myLayout) {

        // A new AdView is built on every call and replaces whatever the layout held, so the layout
        // ends up with exactly one banner.
        AdView currentAd = new AdView(context);
        currentAd.setAdSize(AdSize.SMART_BANNER);
        currentAd.setAdUnitId(bannerID);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = builder.build();

        currentAd.loadAd(adRequest);
        if (myLayout.getChildCount() == 0) {
            myLayout.addView(currentAd);
        } else {
            myLayout.removeAllViews();
            myLayout.addView(currentAd);
        }
        currentAd.destroyDrawingCache();

        // The load is still issued when offline; only the container is hidden, and a later call
        // shows it again once a network is present.
        if (!isNetworkAvailable()) {
            myLayout.setVisibility(View.GONE);
        } else {
            myLayout.setVisibility(View.VISIBLE);
        }

    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialID);

        return interstitialAd;
    }

    /**
     * An interstitial advertisement
     */
    public void showInterstitial() {

        // An ad that is still loading or has failed is not shown; instead a fresh interstitial is
        // created and requested, replacing the pending one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Download an ad
     */
    @SuppressLint("MissingPermission")
    private void loadInterstitial() {

        // Each call discards the previous interstitial object and starts a new request with the
        // shared extras.
        mInterstitialAd = newInterstitialAd();

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = builder.build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }


            // Reloads the same object after it is closed, so the next showInterstitial call finds
            // a ready ad without creating a new one.
            @Override
            public void onAdClosed() {

                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                mInterstitialAd.loadAd(builder.build());
            }

        });

    }

    /**
     * Network verification
     *
     * @return bool
     */
    public boolean isNetworkAvailable() {
        // Get Connectivity Manager class object from Systems Service
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get Network Info from connectivity Manager
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Check for network connections
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loading a video ad
     */
    public void loadRewardedVideoAd() {
        // Takes the SDK's rewarded video instance, registers this class for its callbacks and
        // requests the video unit with the shared extras.
        mAd = MobileAds.getRewardedVideoAdInstance(context);
        mAd.setRewardedVideoAdListener(this);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = builder.build();
        mAd.loadAd(videoID, adRequest);

    }

    /**
     * Displays a video ad if it is loaded, otherwise loads a new one
     */
    public void rewardVideoAd() {
        // Same pattern as showInterstitial: show the video when ready, otherwise repeat the load
        // that loadRewardedVideoAd performs.
        if (mAd != null && mAd.isLoaded()) {
            mAd.show();
        } else {
            mAd = MobileAds.getRewardedVideoAdInstance(context);
            mAd.setRewardedVideoAdListener(this);
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            AdRequest adRequest = builder.build();
            mAd.loadAd(videoID, adRequest);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * A closed video is no longer loaded, so this call takes the reload branch and prepares the
     * next video.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        rewardVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A failed video load falls back to the interstitial, which is shown if ready or else
     * requested.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        showInterstitial();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}

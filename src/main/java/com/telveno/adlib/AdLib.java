/*
 * Shows banner and interstitial ads for one activity. Every constructor stores the activity and
 * both ad unit ids, then setupAd builds one shared request, starts loading the interstitial, loads
 * any extra banner views, and creates the main banner unless one was passed in.
 * displayInterstitial counts calls down and shows the interstitial only on every interval-th call.
 * When any ad fails with a network error, a dialog opens that cannot be cancelled and whose only
 * button finishes the activity.
 */
package com.telveno.adlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdLib {
    InterstitialAd interstitial;
    AdRequest adRequest;

    private String bannerAdUnitId;

    private String interstitialAdUnitId;

    /**
     * Value the countdown is reset to after it reaches zero.
     */
    private int interval;

    private Activity activity;

    String testDeviceId = "YOUR_TEST_DEVICE_ID";

    /**
     * Calls left before the next show attempt; setupAd overwrites it with the interval.
     */
    int  interstitialInterval = 5;
    public AdView adView;
    public AdView[] adViews;


    public AdLib(Activity activity, String bannerAdUnitId, String interstitialAdUnitId){
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        // Uses the standard banner size and shows the interstitial on every fifth call.
        setupAd(AdSize.BANNER, 5);
    }

    public AdLib(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, int interval){
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        setupAd(AdSize.BANNER, interval);
    }

    public AdLib(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, AdSize adSize, int numberOfAdView, int interval){
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        // Only this constructor creates the array, before setupAd, so only here does setupAd fill
        // and load extra banners; elsewhere adViews stays null and that step is skipped.
        adViews = new AdView[numberOfAdView];
        setupAd(adSize, interval);
    }
    public AdLib(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, AdView adView){
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        // A banner given here is kept: setupAd skips creating it and skips action bar placement,
        // but still attaches its listener and loads it.
        this.adView = adView;
        setupAd(AdSize.BANNER, 5);
    }


    public void displayInterstitial(){
        // With no activity nothing runs, and the countdown is not decremented.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A load is started even on calls that are skipped, so an ad can be ready by
                    // the time the countdown reaches zero.
                    if (!interstitial.isLoaded())
                        interstitial.loadAd(adRequest);

                    interstitialInterval--;
                    // With interval 3, the first two calls bring the count to 2 and then 1 and
                    // return, and the third reaches 0 and tries to show. An interval of 1 or less
                    // makes every call try.
                    if (interstitialInterval > 0) {
                        Log.i("interstitial", "interstitial skip");
                        return;
                    }
                    // The countdown resets whether or not an ad was ready, so a missed show waits
                    // a full interval.
                    interstitialInterval = interval;
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        Log.i("interstitial", "interstitial show");
                    } else {
                        interstitial.loadAd(adRequest);
                        Log.i("interstitial", "interstitial no show");
                    }
                }
            });
        }
    }

    private void setupAd(AdSize adSize, int interval){
        // The parameter shadows the field, so the field has to be written through this.
        this.interval = interval;
        interstitialInterval = interval;
        // This one request is reused for every interstitial and banner load.
        adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(interstitialAdUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("interstitial", "interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("interstitial", "interstitial error code:" + errorCode);
                // Only a network error ends in the exit dialog; other error codes are just logged.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.i("interstitial", "bug error code:" + errorCode + " " + "AdRequest.ERROR_CODE_NETWORK_ERROR" + "=" + AdRequest.ERROR_CODE_NETWORK_ERROR);
                    exit();
                }
            }
        });
        interstitial.loadAd(adRequest);

        if (adViews != null) {
            // All extra banners share one layout: full width, content height, top centred.
            FrameLayout.LayoutParams ad_layout_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            for (int i =0; i < adViews.length; i++) {
                adViews[i] = new AdView(activity);
                adViews[i].setAdSize(adSize);
                adViews[i].setLayoutParams(ad_layout_params);
                adViews[i].setAdUnitId(bannerAdUnitId);
                adViews[i].setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.i("interstitial", "banner error code:" + errorCode);
                        if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            exit();
                        }
                    }
                });
                adViews[i].loadAd(adRequest);
            }
        }

        if (adView == null) {
                adView = new AdView(activity);
                adView.setAdSize(adSize);
                FrameLayout.LayoutParams ad_layout_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                adView.setLayoutParams(ad_layout_params);
                adView.setAdUnitId(bannerAdUnitId);


                // In an ActionBarActivity the banner becomes the action bar's custom view and
                // fills it, while the title and home display options are cleared and tab
                // navigation is turned on. In any other activity the banner isn't attached here,
                // so the caller has to add adView to a layout.
                if (activity instanceof ActionBarActivity) {
                    ActionBar bar = ((ActionBarActivity) activity).getSupportActionBar();
                    bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    bar.setCustomView(adView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                }
            }
            // Runs for both a created banner and one passed in, so both get the same network-error
            // handling.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Log.i("interstitial", "banner error code:" + errorCode);
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        exit();
                    }
                }
            });
            adView.loadAd(adRequest);
        }

    /**
     * Shows the no-network dialog; because it can't be cancelled, back or an outside tap won't
     * dismiss it, and the Exit button that finishes the activity is the only way out.
     */
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Free version requires network connection")
                .setTitle("No Network Connection");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


}

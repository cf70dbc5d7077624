/*
 * Loads an interstitial ad and a banner for the activity it is built with, adding each test device
 * ID from resources to both requests, and ends the loading screen. hideLoad is called when the
 * interstitial finishes loading and again when a 5000 ms timer fires. Only the first call that
 * finds a loading view reveals and animates the start screen. showAD later shows the interstitial
 * after a delay, and closing it loads the next one with the same request.
 */
package com.melvivex.hologramspeed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

    private static String TAG = "GAdv";
    /**
     * Milliseconds the loading view may stay up when the interstitial is slow or never loads; the
     * timer posted in the constructor calls hideLoad after this.
     */
    private final int AD_WAITING = 5000;

    private Context myActivity;
    Activity activity;
    /**
     * Stays true until hideLoad first finds the loading view, so the start screen is revealed and
     * animated once even though hideLoad has two callers.
     */
    private boolean startApp = true;

    public InterstitialAd interstitial;

    public GAdv(Context ctx)
    {
        myActivity = ctx;
        // The cast needs an Activity, and views are looked up below, so the content view must
        // already be set; MainActivity builds this right after setContentView.
        activity = (Activity) ctx;
        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
        int i;
        for (i = 0; i < testers.length; i++) {
            adRequestBuilder.addTestDevice(testers[i]);
        }
        // Final so the listener below can reuse this request to reload after each close.
        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                hideLoad();
            }
        });
        interstitial.loadAd(adRequest);

        final AdView adView = activity.findViewById(R.id.adVi);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for (i = 0; i < testers.length; i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest adRequestBanner = adRequestBannerBuilder.build();
        adView.loadAd(adRequestBanner);

        Handler adHdl = new Handler();

        Runnable adRun = new Runnable(){
            @Override
            public void run(){
                hideLoad();               // вызываем ту же функцию
            }
        };

        adHdl.postDelayed(adRun, AD_WAITING);   // запускаем с интервалом, не дожидаясь загрузки

    }  //Конструктор

    public void showAD(int delay) {

        Handler showAdHdl = new Handler();
        Runnable showAdRun = new Runnable(){
            @Override
            public void run(){
                // The loaded state is checked when the delay ends, not when showAD is called; if
                // nothing has loaded by then, no ad is shown and there is no retry.
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }
        };

        showAdHdl.postDelayed(showAdRun, delay);   // запускаем с интервалом, не дожидаясь загрузки

    }  //showAD

    public void hideLoad()
    {

        View loadingView = activity.findViewById(R.id.loading);

        // Without a loading view the call does nothing and startApp stays true, so a later call
        // can still reveal the start screen.
        if (loadingView != null)

        {
            loadingView.setVisibility(View.INVISIBLE);

            if (startApp) {
                activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.button2_more).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.startscreen).setVisibility(View.VISIBLE);

                startApp = false;

                YoYo.with(Techniques.BounceIn)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.startscreen));

                YoYo.with(Techniques.FlipInX)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.button1_start));

                // The popup check below reads MainActivity.sFun, which onCreate assigns just after
                // this class is built; it is reached from the load callback or the delayed timer,
                // after that assignment.
                YoYo.with(Techniques.FlipInX)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.button2_more));

                //вызываем показ всплывающего окна WazzAds с задержкой 1 сек.
                if (MainActivity.sFun.checkWazzAdShow()) MainActivity.WazzWaitHdl.postDelayed(MainActivity.WazzWaitRun, 1000);

            }

        }

    }//hideLoad

}

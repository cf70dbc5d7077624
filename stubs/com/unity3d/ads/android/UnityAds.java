// Stand-in for Unity Ads (an ad service, not served here). It fetches no video, so canShow() is
// false; only a test's own call to videoReady makes one ready. show() plays it through the
// listener in the SDK's order and uses it up.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean ready;
    private static boolean skip;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return ready;
    }

    /**
     * Callbacks run at once, within this call; the real SDK plays the video first.
     */
    public static void show() {
        if (!ready) return;
        ready = false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("rewardedVideo", skip);
        listener.onHide();
    }

    /** For tests only: a video is ready, and skipped says how its viewer will leave it. */
    public static void videoReady(boolean skipped) {
        ready = true;
        skip = skipped;
    }
}

/*
 * Drives MainActivity under Robolectric, against the stub ad SDKs, and checks its screens, stored
 * unlocks, location handling and ad timing. Tests build the activity through launch and move the
 * paused main looper with idle, so posted and delayed tasks run only when asked. They read results
 * from view visibility, drawable resource ids, the shadow LocationManager's listeners, toasts and
 * the SFun preferences. Each test expects to begin with no stored values and no granted
 * permissions, so several store values or grant location before launching. The stub ad classes
 * decide what counts as ready, and some tests set that directly through loadAd and videoReady.
 */
package com.melvivex.hologramspeed;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Equals SFun's WAZZ_INTERVAL, 86,400,000 ms, so the stored times below sit just inside it or
     * on its edge.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests switch providers on or off, count registered update listeners and push fixes through
     * this shadow.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Each launch replaces it, so it always drives the newest activity; the destroy at the end of
     * the back test relies on that.
     */
    private ActivityController<MainActivity> controller;

    /** Launches the app and lets the start screen show, with the popup ad still pending. */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 500 ms runs the start screen's posted tasks but stops short of the popup ad, which the
        // ad test finds still ready here.
        idle(500);
        return controller.get();
    }

    private static void idle(long ms) {
        // Moves the looper's clock forward by ms and runs every task due by then, including tasks
        // posted while it runs; idle(0) runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, so the caller's next assertion sees its result.
        idle(0);
    }

    private static boolean shown(MainActivity activity, int id) {
        // Checks only this view's own flag, so a VISIBLE view inside a hidden parent still counts
        // as shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int image(MainActivity activity, int id) {
        // The resource id the shown drawable was created from, which is how tests tell lock icons
        // from open ones.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void grantLocation() {
        // Makes the app's permission checks report both location permissions as granted.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /**
     * Takes the last dialog opened, fails unless it is showing, then presses its positive button
     * and runs what that posts.
     */
    private void answerVideoDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void launchShowsStartScreenOnceTheInterstitialLoads() {
        // Only create(), with no start or resume, so the loading view is checked before any looper
        // task runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(shown(activity, R.id.loading));
        assertFalse(shown(activity, R.id.button1_start));

        // One pass runs the stub interstitial's posted load, and the test expects the start screen
        // once that load is reported.
        idle(0);
        assertFalse(shown(activity, R.id.loading));
        assertTrue(shown(activity, R.id.startscreen));
        assertTrue(shown(activity, R.id.button1_start));
        assertTrue(shown(activity, R.id.button2_more));
    }

    @Test
    public void popupAdShowsOncePerInterval() {
        launch();
        // Ready 500 ms after setup and used up within the next 600 ms, so the ad shows between 500
        // and 1100 ms after launch.
        assertTrue(MainActivity.wazzAdvertising.isAdReady());
        idle(600);
        assertFalse(MainActivity.wazzAdvertising.isAdReady());
        // Showing the ad stored its time, which later launches compare against.
        String shownAt = MainActivity.sFun.getVar("wazzad_showtime");
        assertNotEquals("", shownAt);

        // One minute inside the interval: now minus this is 86,340,000 ms, under 86,400,000, so
        // checkWazzAdShow is false and the stored value must stay as it is.
        String recent = String.valueOf(System.currentTimeMillis() - DAY + 60000);
        MainActivity.sFun.setVar("wazzad_showtime", recent);
        launch();
        idle(2000);
        assertEquals(recent, MainActivity.sFun.getVar("wazzad_showtime"));

        // A full day old, and older still by the time the check runs, so the check passes and a
        // new time replaces this one.
        String old = String.valueOf(System.currentTimeMillis() - DAY);
        MainActivity.sFun.setVar("wazzad_showtime", old);
        launch();
        idle(2000);
        assertNotEquals(old, MainActivity.sFun.getVar("wazzad_showtime"));
    }

    @Test
    public void startShowsChooserWithStoredLocks() {
        MainActivity activity = launch();
        tap(activity, R.id.button1_start);
        assertFalse(shown(activity, R.id.menu));
        assertTrue(shown(activity, R.id.choose_layout));
        // With nothing stored for choose2 to choose4, all three show lock icons.
        assertEquals(R.mipmap.ic_lock_2, image(activity, R.id.choose2));
        assertEquals(R.mipmap.ic_lock_3, image(activity, R.id.choose3));
        assertEquals(R.mipmap.ic_lock_4, image(activity, R.id.choose4));

        // Writes through the same preferences the activity reads, so reopening the chooser must
        // show the open icons without a relaunch.
        for (int i = 2; i <= 4; i++) MainActivity.sFun.setVar("choose" + i, "open");
        activity.onBackPressed();
        tap(activity, R.id.button1_start);
        assertEquals(R.mipmap.ic_2, image(activity, R.id.choose2));
        assertEquals(R.mipmap.ic_3, image(activity, R.id.choose3));
        assertEquals(R.mipmap.ic_4, image(activity, R.id.choose4));
    }

    @Test
    public void colourShowsDigitsAndStartsLocationUpdates() {
        grantLocation();
        locations.setProviderEnabled(GPS_PROVIDER, true);
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        // A separate SFun on the app context opens the same preferences file, so the unlock is
        // stored before the activity starts.
        new SFun(app).setVar("choose3", "open");
        MainActivity activity = launch();
        tap(activity, R.id.button1_start);
        tap(activity, R.id.choose1);
        TextView speed = activity.findViewById(R.id.speed);
        assertTrue(shown(activity, R.id.digits_layout));
        assertFalse(shown(activity, R.id.choose_layout));
        assertFalse(shown(activity, R.id.choose_text));
        assertEquals("0", speed.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.white_color), speed.getCurrentTextColor());

        // Location updates start 2 s after the colour is chosen: no listener at 1900 ms, one per
        // enabled provider at 2000 ms.
        idle(1900);
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        idle(100);
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationUpdateListeners(NETWORK_PROVIDER).size());

        activity.onBackPressed();
        tap(activity, R.id.button1_start);
        tap(activity, R.id.choose3);
        // choose3 was unlocked before launch, and picking it turns the same speed view red.
        assertEquals(activity.getResources().getColor(R.color.red_color), speed.getCurrentTextColor());
    }

    /** Permission granted and GPS alone on: the speed screen in white, with location updates on. */
    private MainActivity trackingOnGps() {
        grantLocation();
        locations.setProviderEnabled(GPS_PROVIDER, true);
        // Network is off, so fixes come through GPS alone.
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        MainActivity activity = launch();
        tap(activity, R.id.button1_start);
        tap(activity, R.id.choose1);
        // Runs past the 2 s delay before updates are requested.
        idle(2000);
        return activity;
    }

    /**
     * Longitude stays 0; with a null speed the fix carries no speed, so the app has to derive one
     * from distance and time.
     */
    private void fix(double latitude, Float speed) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        if (speed != null) location.setSpeed(speed);
        locations.simulateLocation(location);
        idle(0);
    }

    @Test
    public void speedComesFromTheProviderOrFromDistanceOverWholeSeconds() throws InterruptedException {
        MainActivity activity = trackingOnGps();
        TextView speed = activity.findViewById(R.id.speed);

        // Fixes are timed in whole seconds of the wall clock, which the host's looper does not move.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // A provider speed of 10 m/s shows as 36, the km/h value 10 × 3.6.
        fix(10, 10f);
        assertEquals("36", speed.getText().toString());

        fix(10.001, null); // the same second: dropped
        assertEquals("36", speed.getText().toString());

        // Carries the clock two whole seconds on, so the next fix is measured against the one at
        // latitude 10, since the dropped fix was not kept.
        Thread.sleep(2000);
        fix(10.0005, null); // 55.3 m in 2 s
        // 55.3 m / 2 s = 27.65 m/s, × 3.6 = 99.54 km/h; the expected 99 means the fraction is cut
        // off, not rounded.
        assertEquals("99", speed.getText().toString());
    }

    @Test
    public void lockedColourOpensOnlyByAnUnskippedVideo() {
        // Every media source reports 300 ms with no preparing delay, so the app's sound can play
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects each MediaPlayer the app creates, so the unlock sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = launch();
        tap(activity, R.id.button1_start);

        tap(activity, R.id.choose2);
        // No video is ready, since the stub fetches none: a toast and nothing stored.
        answerVideoDialog();
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertEquals("", MainActivity.sFun.getVar("choose2"));

        // A ready video that the viewer skips: no popup, and choose2 stays locked.
        UnityAds.videoReady(true);
        tap(activity, R.id.choose2);
        answerVideoDialog();
        assertFalse(shown(activity, R.id.popup_layout));
        assertEquals("", MainActivity.sFun.getVar("choose2"));

        // Watched to the end: the popup shows the open icon, the first player has started and
        // choose2 is stored as open.
        UnityAds.videoReady(false);
        tap(activity, R.id.choose2);
        answerVideoDialog();
        assertTrue(shown(activity, R.id.popup_layout));
        assertEquals(R.mipmap.ic_2, image(activity, R.id.popup));
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals("open", MainActivity.sFun.getVar("choose2"));
        // Tapping the popup hides it.
        tap(activity, R.id.popup_layout);
        assertFalse(shown(activity, R.id.popup_layout));

        // A new launch reads choose2 from preferences, so the unlock lasts.
        MainActivity again = launch();
        tap(again, R.id.button1_start);
        assertEquals(R.mipmap.ic_2, image(again, R.id.choose2));
    }

    @Test
    public void moreOpensTheStoreOrElseTheWebStore() {
        MainActivity activity = launch();
        tap(activity, R.id.button2_more);
        // Robolectric records started intents without checking that anything handles them, so the
        // market link goes through.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:SampleStudio", market.getDataString());

        // From here, starting an intent that nothing resolves fails; the market link has no
        // handler, and the test expects the app to fall back to the web address, which the fake
        // browser entry resolves.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(activity, R.id.button2_more);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOrDestroyStopsLocationAndBackReturnsToTheMenuThenLeaves() {
        MainActivity activity = trackingOnGps();
        List<?> registered = locations.getLocationUpdateListeners(GPS_PROVIDER);
        idle(2000);
        // The listener list must differ after another 2 s, so the registration is expected to
        // repeat on that period.
        assertNotEquals(registered, locations.getLocationUpdateListeners(GPS_PROVIDER));

        tap(activity, R.id.back);
        assertTrue(shown(activity, R.id.menu));
        assertTrue(shown(activity, R.id.choose_text));
        // The back button removes the listener, and no later task puts one back within 4 s.
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        idle(4000);
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());

        // From the chooser one back returns to the menu and keeps the activity; a second back from
        // the menu finishes it.
        tap(activity, R.id.button1_start);
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.menu));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A new activity, now held by controller, so the lifecycle calls below reach it and not
        // the finished one; destroying it must also remove the listener.
        trackingOnGps();
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        idle(4000);
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void everyOtherCallShowsThePopupAdElseTheInterstitial() {
        MainActivity activity = launch();
        tap(activity, R.id.button1_start); // 1st: the ready popup ad, not the interstitial
        assertFalse(MainActivity.wazzAdvertising.isAdReady());
        assertTrue(activity.adV.interstitial.isLoaded());

        // Makes the popup ad ready again, so the next call would use it if it were the popup's
        // turn.
        MainActivity.wazzAdvertising.loadAd(true);
        tap(activity, R.id.choose1); // 2nd: none
        assertTrue(MainActivity.wazzAdvertising.isAdReady());

        // With no popup ad ready, the third call falls back to the interstitial.
        MainActivity.wazzAdvertising.loadAd(false);
        activity.findViewById(R.id.back).performClick(); // 3rd: the interstitial, then a reload
        // Runs tasks one at a time and stops as soon as the interstitial is used up, because tap's
        // full idle would also run the close and the reload and hide the unloaded state.
        ShadowLooper looper = shadowOf(getMainLooper());
        while (activity.adV.interstitial.isLoaded() && !looper.isIdle()) looper.runOneTask();
        assertFalse(activity.adV.interstitial.isLoaded());
        // Runs the stub's posted close, then the load it leads to, which idle(0) also runs because
        // it is due at once.
        idle(0);
        assertTrue(activity.adV.interstitial.isLoaded());
    }

    @Test
    public void permissionAnswerTogglesLocation() {
        locations.setProviderEnabled(GPS_PROVIDER, true);
        MainActivity activity = launch();
        tap(activity, R.id.button1_start);
        // Permission is not granted, so choosing a colour makes the app request it; the request is
        // read back from the shadow activity.
        tap(activity, R.id.choose1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // A denial gives the not-granted toast and no listener, even after 3 s.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());

        // Granted first, so the app really holds the permission when it acts on the granted
        // answer, which must register GPS updates after the same 2 s delay.
        grantLocation();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        idle(2000);
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
    }
}

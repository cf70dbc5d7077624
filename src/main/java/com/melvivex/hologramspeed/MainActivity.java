/*
 * Shows the device's speed in large digits computed from location fixes, behind a start menu, a
 * panel of four digit colours and several ad formats. onCreate wires the ad helper, the
 * stored-variable helper, the ad SDKs and the layout sizes. The start button calls startGame,
 * which shows the colour panel; picking an unlocked colour calls showCam, which colours the
 * digits, may show an ad and, once location permission is granted, starts locationRun, whose
 * listener feeds calculateSpeed. Colours 2 to 4 stay locked until a rewarded video ends unskipped;
 * the video callbacks then reach openColor, which stores the unlock for the colour held in choose.
 * repeat and the back key return to the menu and stop location updates.
 */
package com.melvivex.hologramspeed;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Calendar;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements
    GameState.GameStateCallback, IUnityAdsListener, WazzTrackedActivity {

    private static final String TAG = "MainActivity";

    public static WazzAdvertising wazzAdvertising;

    /**
     * Checked by the start, more, colour and repeat handlers; showUnityAd and the GameState
     * callbacks set it to true.
     */
    private boolean yesClick = true;
    /**
     * Last colour picked, 1 to 4; openColor reads it after a rewarded video to know which colour
     * to unlock.
     */
    private int choose = 1;
    /**
     * Counts showAd calls; an ad is shown only while the count is even, so calls one, three, five
     * and so on show one.
     */
    private int countGames = 0;

    public GAdv adV;
    public GameState gameState;
    public static SFun sFun;

    private MediaPlayer open;
    private int shh, shw;

    /**
     * Time of the previous fix in whole seconds, with its coordinates below; used only when a fix
     * carries no speed of its own.
     */
    private long prev_time;
    private double prev_latitude;
    private double prev_longitude;
    private LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Runs locationRun on the main thread and is the handle stopLocation uses to cancel it.
     */
    final Handler locationHdl = new Handler();

    @Override
    public String getActivityName() {
        return TAG;
    }

    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before setContentView, and the views found below need the
        // layout, so these steps keep this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // GAdv looks up views from the layout, so it must follow setContentView; it reads sFun
        // only from later callbacks, so sFun may be assigned after it.
        adV = new GAdv(this); //инициализация рекламы
        sFun = new SFun(this); // переменные, функции

        wazzAdvertising = new WazzAdvertising(this);  //инициализация всплывающего окна
        wazzAdvertising.loadAd(sFun.checkWazzAdShow());

        open = MediaPlayer.create(this, R.raw.open);

        gameState = new GameState(this);
        gameState.setCallback(this);

        UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
        UnityAds.setListener(this);

        //вычисление размеров экрана
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayH = displaymetrics.heightPixels;
        int displayW = displaymetrics.widthPixels;
        shw = displayW;
        shh = displayH;

        // The unit label is sized to 25% and the speed digits to 60% of screen height in pixels;
        // on a 1080 px tall screen that is 270 px and 648 px.
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/digital.ttf");
        ((TextView) findViewById(R.id.kmh)).setTypeface(tf);
        ((TextView) findViewById(R.id.speed)).setTypeface(tf);

        ((TextView) findViewById(R.id.kmh)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.25));
        ((TextView) findViewById(R.id.speed)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.6));

        //коэффициенты ratio для картинок кнопок, чтобы их в высоту задавать
        BitmapDrawable drawable1 = (BitmapDrawable) getResources().getDrawable(R.mipmap.button1);
        // Height-to-width ratio of each button image; each button is 40% of screen width with
        // height width times ratio, so a 200x100 image on a 720 px screen becomes 288x144.
        float ratio1 = (float)drawable1.getBitmap().getHeight()/drawable1.getBitmap().getWidth();
        BitmapDrawable drawable2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.button2);
        float ratio2 = (float)drawable2.getBitmap().getHeight()/drawable2.getBitmap().getWidth();

        findViewById(R.id.button1_start).getLayoutParams().width = (int)(shw*0.4);
        findViewById(R.id.button1_start).getLayoutParams().height = (int)(shw*0.4*ratio1);
        findViewById(R.id.button2_more).getLayoutParams().width = (int)(shw*0.4);
        findViewById(R.id.button2_more).getLayoutParams().height = (int)(shw*0.4*ratio2);
        findViewById(R.id.choose_layout).getLayoutParams().width = (int)(shw*0.7);

        //Обработчики кликов

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat();
            }
        });

        // These empty listeners make the panels clickable so taps are taken by them and do not
        // reach the buttons underneath.
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ничего не происходит
            }
        });
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ничего не происходит
            }
        });
        findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ничего не происходит
            }
        });
        findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ничего не происходит
            }
        });
        findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE); // Убрать всплывашку
            }
        });
        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesClick) startGame();
            }
        });
        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesClick) {
                    try {
                        // The market scheme is tried first; when no app handles it the web store
                        // search opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://search?q=pub:SampleStudio")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://play.google.com/store/search?q=pub:SampleStudio")));
                    }
                    WazzWaitHdl.removeCallbacks(WazzWaitRun);   //убираем показ всплывающего окна
                }
            }
        });


        // Each colour view is found by the resource name choose1 to choose4, so the layout must
        // contain all four ids.
        for(int i=1;i<=4;i++){ //выбор цвета цифр

            int number =  getResources().getIdentifier("choose"+i, "id", getPackageName());
            // An anonymous listener can only capture an effectively final copy of the loop
            // counter.
            final int finalI = i;
            findViewById(number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (yesClick) {

                        if (finalI == 1) {
                            choose = 1;
                            showCam(1);
                        } else if (finalI == 2) {
                            // choose is set before the lock check, so if a video is offered,
                            // openColor later unlocks this colour; a non-empty stored value means
                            // already unlocked.
                            choose = 2;
                            if (!sFun.getVar("choose2").equals("")) {
                                showCam(2);
                            }
                            else showUnityAd();
                        } else if (finalI == 3) {
                            choose = 3;

                            if (!sFun.getVar("choose3").equals("")) {
                                showCam(3);
                            }
                            else showUnityAd();

                        } else if (finalI == 4) {
                            choose = 4;

                            if (!sFun.getVar("choose4").equals("")) {
                                showCam(4);
                            }
                            else showUnityAd();
                        }

                    }
                }
            });

        }

    } //Main create

    /**
     * Prefers the WazzAds popup when ready and otherwise shows the interstitial at once; the
     * counter rises on every call, whether or not an ad was due.
     */
    private void showAd() {
        if (countGames % 2 == 0){   //каждая вторая игра

            if (wazzAdvertising.isAdReady()) {   //ещё раз проверяем показ рекламы из WazzAds
                wazzAdvertising.showAd();
            }
            else adV.showAD(0);
        }
        countGames++;
    }

    //активация локейшшн чейнджер. Нужно только тогда, когда разрешение получено
    final Runnable locationRun = new Runnable(){
        // Re-registers location updates every 2000 ms, so providers switched on later are picked
        // up; repeat and onDestroy stop the loop.
        @Override
        public void run(){

                // The previous listener is removed before a new one is made, so the two-second
                // loop never leaves several listeners registered.
                if(locationListener != null){
                    locationManager.removeUpdates(locationListener);
                }
                // Acquire a reference to the system Location Manager
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Define a listener that responds to location updates
                locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {

                        calculateSpeed(location);

                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    public void onProviderEnabled(String provider) {}
                    public void onProviderDisabled(String provider) {}
                };

                // Register the listener with the Location Manager to receive location updates
                boolean gps_enabled = false;
                boolean network_enabled = false;

                // A provider that throws on the check is treated as disabled.
                try {
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch(Exception ex) {}

                try {
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch(Exception ex) {}


                if(gps_enabled){
                    // Zero minimum time and distance ask for every fix; both providers share one
                    // listener, so whichever reports last sets the shown speed.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
                if(network_enabled){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
                Log.d(TAG, String.valueOf(gps_enabled) + " " + String.valueOf(network_enabled));

            locationHdl.postDelayed(locationRun, 2000);   // запускаем ещё раз
        }
    };

    public void calculateSpeed(Location location)
    {
        float loc_distance;
        float loc_Speed;

        long cur_time = System.currentTimeMillis()/1000; //current time in seconds
        if(location.hasSpeed()){ //m/s, convert to km/h Ex: (1m/s)*(3600s/h)/(1000m/km) = 3.6 km/h
            // For example, 10 m/s reported by the fix becomes 36 km/h.
            loc_Speed = location.getSpeed()*3600/1000;
        }
        else{ //m/s, convert to km/h Ex: (1m/s)*(3600s/h)/(1000m/km) = 3.6 km/h
            // no time has passed since the previous fix, the speed cannot be computed
            if (cur_time - prev_time <= 0) return;

            float[] result = new float[1];

            Location.distanceBetween(prev_latitude, prev_longitude,
                    location.getLatitude(), location.getLongitude(), result);
            loc_distance = result[0];
            // For example, 50 m covered in 5 s gives 10 m/s, or 36 km/h; the display casts to int,
            // so 35.9 shows as 35.
            loc_Speed = loc_distance/(cur_time-prev_time)*3600/1000;
        }
        ((TextView) findViewById(R.id.speed)).setText(String.valueOf((int)loc_Speed));

        Log.d(TAG, "Location speed: " + loc_Speed);

        // Stored even when the fix had its own speed, so a later speedless fix measures from the
        // latest fix.
        prev_time = cur_time;
        prev_latitude = location.getLatitude();
        prev_longitude = location.getLongitude();
    } //CalculateSpeed

    /**
     * Great-circle distance by the haversine formula, with a mean Earth radius in metres, rounded
     * to the nearest metre; 0.001 degrees of latitude apart gives 111.
     */
    private static long calculateDistance (double lat1, double lng1, double lat2, double lng2)
    {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return Math.round(earthRadius *c);
    }

    /**
     * Resets the digits to 0, colours them, then asks for location; if already granted the loop
     * starts after 2 s, otherwise onRequestPermissionsResult starts it once granted.
     */
    public void showCam(int ch)
    {
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.digits_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_text).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.speed)).setText("0");
        // A value outside 1 to 4 keeps the digits' current colour.
        if (ch == 1) {
            ((TextView) findViewById(R.id.kmh)).setTextColor(getResources().getColor(R.color.white_color));
            ((TextView) findViewById(R.id.speed)).setTextColor(getResources().getColor(R.color.white_color));
        } else if (ch == 2) {
            ((TextView) findViewById(R.id.kmh)).setTextColor(getResources().getColor(R.color.blue_color));
            ((TextView) findViewById(R.id.speed)).setTextColor(getResources().getColor(R.color.blue_color));
        } else if (ch == 3) {
            ((TextView) findViewById(R.id.kmh)).setTextColor(getResources().getColor(R.color.red_color));
            ((TextView) findViewById(R.id.speed)).setTextColor(getResources().getColor(R.color.red_color));
        } else if (ch == 4) {
            ((TextView) findViewById(R.id.kmh)).setTextColor(getResources().getColor(R.color.yellow_color));
            ((TextView) findViewById(R.id.speed)).setTextColor(getResources().getColor(R.color.yellow_color));
        }

        //реклама каждой второй игры
        showAd();

        if (requestPermission(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_GPS))
            resultRequest(REQUEST_GPS);

    } //show cam

    /**
     * Restarts the unlock sound, shows the popup, stores the colour's key as open and swaps the
     * locked icon in both the panel and the popup; for choose 1 only the sound and popup happen.
     */
    public void openColor()
    {

        // Pausing and seeking to zero makes a sound that is still playing start again from the
        // beginning.
        if (open.isPlaying()) {
            open.pause();
        }
        open.seekTo(0);
        open.start();

        findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);

        if (choose == 2) {
                sFun.setVar("choose2", "open");
                ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.ic_2);
                ((ImageView) findViewById(R.id.popup)).setImageResource(R.mipmap.ic_2);
            } else if (choose == 3) {
                sFun.setVar("choose3", "open");
                ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.ic_3);
                ((ImageView) findViewById(R.id.popup)).setImageResource(R.mipmap.ic_3);
            } else if (choose == 4) {
                sFun.setVar("choose4", "open");
                ((ImageView) findViewById(R.id.choose4)).setImageResource(R.mipmap.ic_4);
                ((ImageView) findViewById(R.id.popup)).setImageResource(R.mipmap.ic_4);
            }

    }//open color

    /**
     * Each locked or open icon is chosen from the stored value for that colour, so unlocks saved
     * earlier show as open.
     */
    public void startGame()
    {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.digits_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.popup_layout).setVisibility(View.INVISIBLE);


        if (!sFun.getVar("choose2").equals("")) {

            ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.ic_2);

        }
        else ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.ic_lock_2);


        if (!sFun.getVar("choose3").equals("")) {

            ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.ic_3);

        }
        else ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.ic_lock_3);


        if (!sFun.getVar("choose4").equals("")) {

            ((ImageView) findViewById(R.id.choose4)).setImageResource(R.mipmap.ic_4);

        }
        else ((ImageView) findViewById(R.id.choose4)).setImageResource(R.mipmap.ic_lock_4);

        //реклама при входе в игру
        showAd();

        // removeCallbacks drops every pending post of the runnable, which cancels both the first
        // delayed show and any 500 ms retry.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);   //убираем показ всплывающего окна

    }//starGame

    /**
     * Returns to the menu and stops location updates and their re-registration loop.
     */
    public void repeat()
    {
        // Shows the menu again and stops location updates; showAd first may show an ad on this
        // return.
        if (yesClick) {
            showAd();
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
            findViewById(R.id.choose_text).setVisibility(View.VISIBLE);
            stopLocation();

        }
    }

    // Stops the re-registration loop and the location updates that it registered.
    private void stopLocation()
    {
        // Callbacks are removed before unregistering, so a pending run cannot register a fresh
        // listener after the removal.
        locationHdl.removeCallbacks(locationRun);
        if(locationListener != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    public void onBackPressed() //Нажали кноку "Назад"
    {

        // While the menu is hidden, back returns to it instead of leaving the activity.
        if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            repeat();
        }
        else super.onBackPressed();//Обычное выхода из приложения

    }

    //метод вызывается, когда окно отображается после паузы, например, после закрытия рекламы
    public void onResume()
    {
        super.onResume();
        // Unity Ads is rebound to this activity and listener each time it returns to the
        // foreground.
        UnityAds.changeActivity(this);
        UnityAds.setListener(this);
    }

    public void onDestroy()
    {
        super.onDestroy();
        stopLocation();
        // MediaPlayer.create gives null when the sound can't be prepared.
        if(open != null){
            open.release();
        }
    }
    public void onPause()
    {
        super.onPause();
    }
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    protected void onStart()
    {
        super.onStart();
    }
    protected void onStop() {
        super.onStop();
        // Cancels any pending popup, including its retries, while the activity is not visible.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);   //убираем показ всплывающего окна
    }

    //ждём показ всплывающего окна WazzAds
    public static Handler WazzWaitHdl = new Handler();
    /**
     * Static and shared with GAdv: polls every 500 ms until the WazzAds popup is ready, then shows
     * it and stores the show time in milliseconds under wazzad_showtime.
     */
    public static Runnable WazzWaitRun = new Runnable() {

        public void run() {

            if (wazzAdvertising.isAdReady()) {   //показываем рекламу
                wazzAdvertising.showAd();
                Calendar calendar = Calendar.getInstance();
                long curTime = calendar.getTimeInMillis();
                sFun.setVar("wazzad_showtime", String.valueOf(curTime));
            }
            else {
                WazzWaitHdl.postDelayed(WazzWaitRun, 500); //не показывается - ждём ещё
            }
        }
    };

    /**
     * The GameState callbacks re-enable clicks by setting yesClick.
     */
    public void onRepeatGameEnd(){
        yesClick = true;
    }
    public void onStartGameEnd(){
        yesClick = true;
    }


    /**
     * OK plays the rewarded video if one is ready and otherwise shows a toast; the unlock itself
     * happens later through onVideoCompleted and onHide.
     */
    public void showUnityAd()
    {

        String message = getString(R.string.video);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (UnityAds.canShow()) {
                            UnityAds.show();
                        }
                        else {
                            Toast toast_text = Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT);
                            toast_text.show();
                        }
                    }
                });

        builder.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // Dialog buttons exist only after show, so they are styled here rather than on the
        // builder.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if(nbutton != null)
            nbutton.setBackgroundColor(Color.parseColor("#ff796a"));
        nbutton.setTextColor(Color.parseColor("#ffffff"));
        nbutton.setTypeface(null, Typeface.BOLD);
        nbutton.setTextSize(15);
        if(pbutton != null)
            pbutton.setBackgroundColor(Color.parseColor("#95dc72"));
        pbutton.setTextColor(Color.parseColor("#ffffff"));
        pbutton.setTypeface(null, Typeface.BOLD);
        pbutton.setTextSize(15);

        yesClick = true;
    }

    //Unityads
    //Метод завершения видео
    private boolean skipVideo;

    public void onHide(){
        // The colour is unlocked only when the last completed video was not skipped.
        if (!skipVideo)openColor();
    }
    public void onShow(){
    }
    public void onVideoStarted(){
    }

    public void onVideoCompleted(String s, boolean skipped){

        if (skipped){
            Log.d("skipped", "Video was skipped!");
            skipVideo = true;
        } else {
            skipVideo = false;
            Log.d("skipped", "Video not skipped!");
        }
    }
    public void onFetchCompleted(){}
    public void onFetchFailed(){}

    /**
     * All four codes are accepted in onRequestPermissionsResult, but resultRequest acts only on
     * REQUEST_GPS.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_WRITE = 2;
    private final int REQUEST_READ = 3;
    private final int REQUEST_GPS = 4;

    /**
     * Only the first permission is checked; it returns true when granted, otherwise it asks for
     * all of them and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean requestPermission(String[] permission, int requestCode) {
        boolean allow = false;
        if (ActivityCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            allow = true;
        }
        else {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
        return allow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_WRITE || requestCode == REQUEST_READ || requestCode == REQUEST_GPS) {
            // An empty result array means the request was interrupted, and that is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                resultRequest(requestCode);
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            }
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void resultRequest(int requestCode){
        switch (requestCode){
            // Uses the same 2000 ms delay as the loop itself before the first registration.
            case REQUEST_GPS:   locationHdl.postDelayed(locationRun, 2000);
                break;
        }
    }

}

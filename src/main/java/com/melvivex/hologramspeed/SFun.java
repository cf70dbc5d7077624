/*
 * Reads and writes strings in one private SharedPreferences file and uses one stored timestamp to
 * space out the popup ad. checkWazzAdShow reads that time through getVar, so it sees what setVar
 * stored, even through another SFun on the same context.
 */
package com.melvivex.hologramspeed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored values (they last across restarts in the app's SharedPreferences) and the popup ad's
 * interval.
 */
public class SFun {

    private static final String PREFS = "SFun";
    private final long WAZZ_INTERVAL = 24 * 60 * 60 * 1000L; // the popup ad shows once a day at most

    private SharedPreferences prefs;

    public SFun(Context ctx)
    {
        prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under name, or "" when nothing is stored.
     */
    public String getVar(String name)
    {
        return prefs.getString(name, "");
    }

    public void setVar(String name, String value)
    {
        prefs.edit().putString(name, value).apply();
    }

    /**
     * True when no popup ad has been shown yet, or when WAZZ_INTERVAL has passed since the time
     * that WazzWaitRun stored under "wazzad_showtime".
     */
    public boolean checkWazzAdShow()
    {
        String showTime = getVar("wazzad_showtime");
        if (showTime.equals("")) return true;
        // A stored value that is not a decimal long makes parseLong throw. A time stored 23 h 59
        // min ago gives 86,340,000 ms, under 86,400,000, so false.
        return System.currentTimeMillis() - Long.parseLong(showTime) >= WAZZ_INTERVAL;
    }

}

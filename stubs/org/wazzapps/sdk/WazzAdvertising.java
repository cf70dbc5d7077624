// Stand-in for the WazzApps SDK (an ad service, not served here): with no ad network a load makes a
// blank popup ad ready, and showing it draws nothing and uses it up.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {

    private boolean ready;

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd(boolean load) {
        ready = load;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }
}

// Stand-in for the WazzApps SDK (an ad service, not served here).
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}

// Stand-in for Google Mobile Ads (an ad service, not served here): with no ad network the banner
// view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real one fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}

// Stand-in for Google Mobile Ads' InterstitialAd: no ad is ever ready, so b() is always false
// and c() (show) shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad. */
    public void c() {
    }
}

// Stand-in for Google Mobile Ads' AdListener; J() is its callback for a closed interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void J() {
    }
}

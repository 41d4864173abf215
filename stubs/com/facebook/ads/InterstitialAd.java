// Stand-in for the Facebook Audience Network ads SDK: never loads an ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}

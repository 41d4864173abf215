// Stand-in for the Facebook Audience Network ads SDK: never loads an ad, so these are never called.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

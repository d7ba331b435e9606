/*
 * Interstitial listener for HomeFragment that acts only on dismissal: it destroys the shown ad and
 * calls loadAd on the same object, so maybeShowInterstitial has an ad for a later call. All other
 * events are ignored.
 */
package com;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

final class InterstitialDismissListener implements InterstitialAdListener {
    final HomeFragment fragment;

    InterstitialDismissListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        this.fragment.interstitialAd.destroy();
        this.fragment.interstitialAd.loadAd();
    }

    @Override
    public final void onAdClicked(Ad ad) {
    }

    @Override
    public final void onAdLoaded(Ad ad) {
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }
}

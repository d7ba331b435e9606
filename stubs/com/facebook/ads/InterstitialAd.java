/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), an ad service that is not rebuilt
 * here: only the members the app calls. Every load answers with an error (no ad).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    private InterstitialAdListener listener;

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is ever served: the listener, if any, gets an error.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}

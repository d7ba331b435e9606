/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), an ad service that is not rebuilt
 * here: only the members the app calls. Every load answers with an error (no ad).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    private AdListener listener;

    public void setAdListener(AdListener listener) {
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

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public static class Image {
    }
}

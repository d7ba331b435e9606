/*
 * Home screen with an app grid, tool buttons, a native ad card and an interstitial. onCreateView
 * wires it all: it fills the grid from AlphaStartActivity, starts AppListRefresher every 5 s,
 * loads both ads and makes sure AppStorage.appDirectory exists. The grid, its adapter and the
 * scroll view are static so that refreshAdapter and AppListRefresher can reach them, and each new
 * view replaces them. Every tool button first requests storage permissions through a
 * PermissionCallback, and some launches advance the shared interstitial counter.
 */
package com;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.ui.AlphaStartActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Collections;

public final class HomeFragment extends BaseFragment implements AdListener {
    static RecyclerView appList;
    static AppAdapter appAdapter;
    /**
     * Starts at 2, so the first call to maybeShowInterstitial raises it to 3 and shows a loaded
     * ad; later shows fall on 6, 9 and so on. Being static, the count survives when the fragment
     * is recreated.
     */
    static int adShowCount = 2;
    public static NestedScrollView scrollView;
    /**
     * Requested by every tool button's listener, and reused by the callbacks when they ask again.
     */
    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    InterstitialAd interstitialAd;
    private final int refreshDelayMs = 5000;
    private NativeAd nativeAd;

    Handler handler = new Handler();

    /**
     * Force the app adapter to refresh
     */
    public static void refreshAdapter() {
        try {
            // Throws before onCreateView has set the static views; the exception is caught and
            // ignored. The scroll is reset to the top both before and after the adapter is
            // reattached.
            scrollView.setScrollY(0);
            appList.setAdapter(appAdapter);
            scrollView.setScrollY(0);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the interstitial on every third call, if one is loaded.
     */
    final void maybeShowInterstitial() {
        // The counter rises even when no ad is loaded, so a missed show is not retried on the next
        // call.
        adShowCount++;
        if (adShowCount % 3 == 0 && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // An ad that arrives after the view was destroyed has nowhere to show.
        if (getView() == null) {
            return;
        }
        ((LinearLayout) getView().findViewById(R.id.ddloveBanner)).setVisibility(View.GONE);
        LinearLayout cardView = (LinearLayout) getView().findViewById(R.id.native_ad_container);
        // Inflated without attaching, then added to the container explicitly on the next line.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_list, cardView, false);
        cardView.addView(adView);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdSocialContext.setText(this.nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(this.nativeAd.getAdCallToAction());
        nativeAdTitle.setText(this.nativeAd.getAdTitle());
        nativeAdBody.setText(this.nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), nativeAdIcon);
        this.nativeAd.getAdCoverImage();
        nativeAdMedia.setNativeAd(this.nativeAd);
        // Inserted at index 0, so the AdChoices view is the card's first child.
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), this.nativeAd, true);
        adView.addView(adChoicesView, 0);
        // Registers the whole card with the native ad, so taps anywhere on it count as ad clicks.
        this.nativeAd.registerViewForInteraction(adView);
    }
    @Override
    public final void onError(Ad ad, AdError adError) {
    }

    @Override
    public final void onLoggingImpression(Ad ad) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first, container,
                false);
        appList = (RecyclerView) rootView.findViewById(R.id.listAppListFooter);
        // Not attached here. It is attached only in the branches below, or later by
        // AppListRefresher.
        appAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
        // The first refresh comes 5 s after creation, and the refresher then reposts itself.
        handler.postDelayed(new AppListRefresher(this), refreshDelayMs);
        HomeGridLayoutManager gridLayoutManager = new HomeGridLayoutManager(this, getActivity());
        // Keeps the enclosing scroll view from taking drag gestures away from the grid.
        appList.addOnItemTouchListener(new TouchInterceptListener(this));
        appList.setLayoutManager(gridLayoutManager);
        try {
            // Here the branch depends only on whether cachedApps is null, unlike AppListRefresher,
            // which checks the network. A non-null but empty list attaches nothing.
            if (AlphaStartActivity.cachedApps != null) {
                if (AlphaStartActivity.cachedApps.size() > 0) {
                    appAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
                    appList.setAdapter(appAdapter);
                }
            } else {
                AlphaStartActivity.shuffledApps.clear();
                if (AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA) != null && AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA).size() > 0) {
                    // shuffledApps becomes the loaded list itself, and the shuffle then reorders
                    // it in place.
                    AlphaStartActivity.shuffledApps = AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA);
                    Collections.shuffle(AlphaStartActivity.shuffledApps);
                    appAdapter = new AppAdapter(AlphaStartActivity.shuffledApps);
                    appList.setAdapter(appAdapter);
                }
            }
        } catch (Exception e) {
        }


        this.nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_native));
        // This fragment is the listener, so onAdLoaded builds the ad card once the ad arrives.
        this.nativeAd.setAdListener(this);
        this.nativeAd.loadAd();


        rootView.findViewById(R.id.dVideoMaker).setOnClickListener(new VideoMakerClickListener(this));

        rootView.findViewById(R.id.dVideoEditor).setOnClickListener(new VideoEditorClickListener(this));

        rootView.findViewById(R.id.dSavedVideo).setOnClickListener(new SavedVideoClickListener(this));


        rootView.findViewById(R.id.dAudioVideoMixer).setOnClickListener(new AudioVideoMixClickListener(this));

        rootView.findViewById(R.id.dSlowFastMotion).setOnClickListener(new SlowFastClickListener(this));

        rootView.findViewById(R.id.dReverseVideo).setOnClickListener(new ReverseVideoClickListener(this));

        rootView.findViewById(R.id.dExtractMusic).setOnClickListener(new ExtractMusicClickListener(this));

        rootView.findViewById(R.id.dVideoCutter).setOnClickListener(new VideoCutterClickListener(this));

        rootView.findViewById(R.id.dVideoWatermark).setOnClickListener(new WatermarkClickListener(this));
        // refreshAdapter uses this static reference, so it works only after a view has been
        // created.
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);

        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_interestial_id));

        // The listener reloads the ad after each dismissal, so a later maybeShowInterstitial call
        // can find a loaded ad.
        interstitialAd.setAdListener(new InterstitialDismissListener(this));
        interstitialAd.loadAd();

        if(!AppStorage.appDirectory.exists()) {
            // mkdirs also creates any missing parent directories.
            AppStorage.appDirectory.mkdirs();
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Both ads are created in onCreateView, so this relies on the view having been created
        // before the fragment is destroyed.
        interstitialAd.destroy();
        nativeAd.destroy();
        super.onDestroy();
    }
}

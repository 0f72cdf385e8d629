/*
 * Builds a native ad view when AdMob delivers a unified native ad and places it in the holder's
 * container. The holder supplies the activity, the layout to inflate and the container. Asset
 * views are found by garrevo_ad_ resource names, looked up in the app package at run time. Each
 * optional asset is shown when present and hidden when absent, the view is bound to the ad, and a
 * video or a still image is chosen by whether the ad has video content.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public final class NativeAdBinder implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public AdMobAdvertiser tracker;
    public GarrevoNativeBannerAd nativeBannerAd;

    public NativeAdBinder(AdMobAdvertiser tracker, GarrevoNativeBannerAd nativeBannerAd) {
        this.tracker = tracker;
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        nativeBannerAd.getNativeAdContainer();
        // The inflated layout's root must be a UnifiedNativeAdView or this cast throws; it is
        // inflated with no parent and attached at the end.
        UnifiedNativeAdView adView =
                (UnifiedNativeAdView)
                        nativeBannerAd.getActivity().getLayoutInflater().inflate(nativeBannerAd.getNativeLayout(), null);
        // getIdentifier returns 0 for a name the app does not define; a view that is not found
        // leaves that asset unregistered, which the null checks below allow for.
        adView.setMediaView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_media",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        // The headline is filled without a null check below, so the layout must have a
        // garrevo_ad_headline TextView.
        adView.setHeadlineView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_headline",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setBodyView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_body",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setCallToActionView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_call_to_action",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setIconView(adView.findViewById(
                nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_app_icon",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setPriceView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_price",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setStarRatingView(adView.findViewById(
                nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_stars",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setStoreView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_store",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        adView.setAdvertiserView(
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier(
                        "garrevo_ad_advertiser",
                        "id",
                        nativeBannerAd.getActivity().getPackageName())));
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        ImageView imageView =
                adView.findViewById(nativeBannerAd.getActivity().getResources().getIdentifier("garrevo_ad_image", "id", nativeBannerAd.getActivity().getPackageName()));
        // Absent text assets are made INVISIBLE and keep their space, while a missing icon below
        // uses GONE and collapses its space.
        if (adView.getBodyView() != null) {
            if (unifiedNativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            }
        }

        // When call-to-action text is present, the view must be a Button for the cast.
        if (adView.getCallToActionView() != null) {
            if (unifiedNativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }
        }

        // The icon view must be an ImageView; it is filled before it is made visible.
        if (adView.getIconView() != null) {
            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Price and store follow the same rule: a TextView is required when the asset is present,
        // and the view is made INVISIBLE when it is absent.
        if (adView.getPriceView() != null) {
            if (unifiedNativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (unifiedNativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
            }
        }

        // The rating arrives as a Double and is narrowed to a float for a RatingBar view, so 4.5
        // becomes 4.5f.
        if (adView.getStarRatingView() != null) {
            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // When the advertiser is present, the advertiser view must be a TextView.
        if (adView.getAdvertiserView() != null) {
            if (unifiedNativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);

        // Get the video controller for the ad.
        VideoController videoController = unifiedNativeAd.getVideoController();
        // Show the image only when the ad has no video content.
        if (imageView != null) {
            // With video, the image view is hidden and never registered, so the media view plays
            // the video; the registered callback does nothing at video end.
            if (videoController.hasVideoContent()) {
                imageView.setVisibility(View.GONE);

                // Register video lifecycle callbacks.
                videoController.setVideoLifecycleCallbacks(new VideoEndCallback());
            } else {
                // Without video, the image view is registered with the ad and shows only the first
                // image; an empty list leaves it as laid out.
                adView.setImageView(imageView);
                List<NativeAd.Image> images = unifiedNativeAd.getImages();
                if (images.size() > 0) {
                    NativeAd.Image manImage = images.get(0);

                    ((ImageView) adView.getImageView()).setImageDrawable(manImage.getDrawable());
                }
            }
        }

        // Clearing first means each loaded ad replaces the previous one, so the container holds
        // one ad view at a time.
        nativeBannerAd.getNativeAdContainer().removeAllViews();
        nativeBannerAd.getNativeAdContainer().addView(adView);
    }


}

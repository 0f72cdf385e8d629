/*
 * Holds a RecyclerView row that shows an AdMob unified native ad and starts loading that ad as
 * soon as the holder is constructed. The constructor binds the layout's subviews to the ad view's
 * asset slots and hides the whole view. It then builds an AdLoader whose load listener fills each
 * asset, hides optional assets the ad lacks, registers the ad and finally shows the view. Because
 * the failure handler is empty, a failed load leaves the view hidden. Every new holder issues its
 * own request, and a recycled holder keeps whatever ad it already loaded.
 */
package com.lorreno.free.ui.downloades;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    /**
     * Root of the ad layout; the load listener later fills and reveals it.
     */
    public UnifiedNativeAdView adView;

    public NativeAdViewHolder(View itemView, Context context, String adUnitId) {
        super(itemView);

        // The row layout must contain every one of these ids. Registering them lets the ad view
        // know which subview shows which asset.
        this.adView = itemView.findViewById(R.id.ad_view);
        this.adView.setMediaView(adView.findViewById(R.id.ad_media));
        this.adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        this.adView.setBodyView(adView.findViewById(R.id.ad_body));
        this.adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        this.adView.setIconView(adView.findViewById(R.id.ad_icon));
        this.adView.setPriceView(adView.findViewById(R.id.ad_price));
        this.adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        this.adView.setStoreView(adView.findViewById(R.id.ad_store));
        this.adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Stays hidden until an ad has been filled in, so an empty card is never shown.
        this.adView.setVisibility(View.GONE);



        /**
         * admob
         */
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Reads the holder's field, the same view whose slots the constructor wired.
                UnifiedNativeAdView adView = NativeAdViewHolder.this.adView;

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

                // Optional assets use INVISIBLE rather than GONE, which keeps their layout space
                // when they are missing.
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon == null) {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Attaches the ad only after every asset view holds its content, then makes the
                // view visible.
                adView.setNativeAd(nativeAd);
                adView.setVisibility(View.VISIBLE);

            }
        });

        // Default options; nothing is customised.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .build();

        builder.withNativeAdOptions(adOptions);
        // Failures are ignored, so the view stays GONE.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // A single request is sent here; nothing retries it.
        AdLoader adLoader = builder.build();

        // Start loading the ad now.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

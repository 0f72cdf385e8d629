/*
 * A list row that shows a small native ad. The ad is created once, in the constructor, from the
 * row's container view and a compact ad layout; later rebinding of the holder does not reload it.
 */
package com.lorreno.free.ui.downloades;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.free.R;

import me.garrevo.cheshmakplussdk.advertise.GarrevoNativeBannerAd;
import me.garrevo.cheshmakplussdk.advertise.NativeBannerCallback;

public class AdmobBanner extends RecyclerView.ViewHolder {

    public AdmobBanner(View itemView, Context context) {
        super(itemView);
        // The context must be an Activity, or the cast throws, and itemView must hold a
        // nativeAdContainer view. The callbacks are empty, so a failed load leaves the container
        // as inflated.
        new GarrevoNativeBannerAd((Activity) context, (ViewGroup) itemView.findViewById(R.id.nativeAdContainer), R.layout.ad_unified_ch_small, new NativeBannerCallback() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}

// Stand-in for the Unity Ads SDK's banners (not served by any registry): records calls, never loads a banner.
package com.unity3d.services.banners;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    public static IUnityBannerListener bannerListener;
    public static BannerPosition bannerPosition;

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void setBannerPosition(BannerPosition position) {
        bannerPosition = position;
    }
}

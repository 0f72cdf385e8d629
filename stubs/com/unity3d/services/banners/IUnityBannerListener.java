// Stand-in for the Unity Ads SDK's banner listener (not served by any registry); the SDK implements no callbacks.
package com.unity3d.services.banners;

public interface IUnityBannerListener {
}

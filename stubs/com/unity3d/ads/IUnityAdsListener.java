// Stand-in for the Unity Ads SDK's ads listener (not served by any registry); the SDK implements no callbacks.
package com.unity3d.ads;

public interface IUnityAdsListener {
}

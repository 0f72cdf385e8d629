// Stand-in for the IronSource mediation SDK's banner size (not served by any registry).
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}

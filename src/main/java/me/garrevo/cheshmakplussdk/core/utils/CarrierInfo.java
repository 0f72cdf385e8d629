package me.garrevo.cheshmakplussdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierInfo {
    /**
     * Never null: "" when there is no telephony service or no operator name.
     */
    public static String getCarrierName(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager == null ? null : manager.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}

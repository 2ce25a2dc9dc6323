/*
 * Static identifiers read by the ad, billing and notification code: APS and AdMob ids,
 * subscription product ids, the Play Store subscription page link and notification channel ids.
 */
package com.taldario.common;

public class Constants {
    public static String APS_APPID = "YOUR_APS_APP_ID";

    public static String ADMOB_BANNER_UNIT = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String ADMOB_INT_UNIT = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String ADMOB_BANNER_NATIVE_UNIT = "YOUR_ADMOB_NATIVE_UNIT_ID";

    public static String APS_BANNER_320_50 = "YOUR_APS_BANNER_320_50_SLOT_ID";
    public static String APS_BANNER_728_90  = "YOUR_APS_BANNER_728_90_SLOT_ID";
    public static String APS_INT = "YOUR_APS_INTERSTITIAL_SLOT_ID";

    public static String SKU_MONTHLY_v1 = "recipeteller_premium";
    public static String SKU_YEARLY_v1 = "recipeteller_premium_yearly";

    /**
     * The product id sold as monthly now. It equals SKU_MONTHLY_v1.
     */
    public static String SKU_MONTHLY_CURRENT = "recipeteller_premium";

    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * Format string: the first %s takes a product id and the second a package name.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = PLAY_STORE_SUBSCRIPTION_URL + "?sku=%s&package=%s";

    /**
     * Channel id that CreateNotificationCh registers and showNotification posts to.
     */
    public static String notification_channel_id = "ricette_parlanti";
    public static String download_notification_channel_id = "ricette_parlanti_download";
}

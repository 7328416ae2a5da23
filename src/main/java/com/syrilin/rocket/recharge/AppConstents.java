/*
 * Holds the app's fixed links, the ad service endpoint and the four carrier names that key two
 * lookup maps. getCarrierLogos and getCarrierColor each build a new HashMap from carrier name to a
 * drawable or color resource id, store it in the matching static field and return it.
 */
package com.syrilin.rocket.recharge;

import java.util.HashMap;

public class AppConstents {
    public static final String FB_URL = "https://www.facebook.com/samplestudio/";
    public static final String WEBSITE_URL = "http://samplestudio.example/";
    public static final String INSTAGRAM = "https://www.instagram.com/samplestudio/";
    public static final String PLAYSTORE_URL = "https://play.google.com/store/apps/developer?id=SampleStudio";
    //SERVER CONSTENTS
    // The system property rocket.adservice.url points the app at another ad service (stubs/adservice).
    public static final String AdServiceURL = System.getProperty("rocket.adservice.url", "https://samplestudio.example/rocket/mobile/getRocketAds");
    //CARRIER CONSTENTS
    public static final String Mobitel = "Mobitel";
    public static final String Dialog = "Dialog";
    public static final String Hutch = "Hutch";
    public static final String Airtel = "Airtel";
    /**
     * Public and mutable; each call to the matching getter replaces it with a new map, so a
     * reference taken earlier keeps the older map.
     */
    public static HashMap<String, Integer> ArrayCarrierLogo;
    public static HashMap<String, Integer> ArrayCarrierColor;

    public static HashMap<String, Integer> getCarrierLogos() {
        ArrayCarrierLogo = new HashMap<>();
        ArrayCarrierLogo.put(Mobitel, R.drawable.logo_mobitel);
        ArrayCarrierLogo.put(Dialog, R.drawable.logo_dialog);
        ArrayCarrierLogo.put(Hutch, R.drawable.logo_hutch);
        ArrayCarrierLogo.put(Airtel, R.drawable.logo_airtel);
        return ArrayCarrierLogo;
    }

    public static HashMap<String, Integer> getCarrierColor() {
        ArrayCarrierColor = new HashMap<>();
        ArrayCarrierColor.put(Mobitel, R.color.mobitel);
        ArrayCarrierColor.put(Dialog, R.color.dialog);
        ArrayCarrierColor.put(Hutch, R.color.hutch);
        ArrayCarrierColor.put(Airtel, R.color.airtel);
        return ArrayCarrierColor;
    }

}

/*
 * Names each ad mediation network by a short lowercase key (the `*_NETWORK` entries) and gives the
 * fully qualified class names of that network's adapter configuration, banner, interstitial and
 * rewarded classes. Each network's entries sit together and share a prefix, so the key and the
 * class names of one network can be matched by entry name. For example, `MOPUB_BANNER.text` is
 * "com.almedex.fadskit.sdk.ads.mopub.MoPubBanner", the `MoPubBanner` class in this module. Not
 * every network lists every format.
 */
package com.almedex.fadskit.sdk.ads

/**
 * Base package for the adapter classes. Each class name appends a subpackage, which matches the
 * network's key for every network except Vaveda, and then the class name.
 */
private const val PREFIX_SDK = "com.almedex.fadskit.sdk.ads."

/**
 * `text` holds either a short network key or a fully qualified class name, depending on the entry;
 * both kinds share one enum, so callers must pick entries by name.
 */
enum class FadsMediationNetworkFullNames(val text: String) {
    ADCOLONY_NETWORK("adcolony"),
    ADCOLONY_CONFIG(PREFIX_SDK + "adcolony.AdColonyAdapterConfiguration"),
    ADCOLONY_BANNER(PREFIX_SDK + "adcolony.AdColonyBanner"),
    ADCOLONY_INTERSTITIAL(PREFIX_SDK + "adcolony.AdColonyInterstitial"),
    ADCOLONY_REWARDED(PREFIX_SDK + "adcolony.AdColonyRewardedVideo"),
    ADMOB_NETWORK("admob"),
    ADMOB_CONFIG(PREFIX_SDK + "admob.GooglePlayServicesAdapterConfiguration"),
    ADMOB_BANNER(PREFIX_SDK + "admob.GooglePlayServicesBanner"),
    ADMOB_INTERSTITIAL(PREFIX_SDK + "admob.GooglePlayServicesInterstitial"),
    ADMOB_REWARDED(PREFIX_SDK + "admob.GooglePlayServicesRewardedVideoFads"),
    /**
     * Amazon has no rewarded entry, so a lookup of an Amazon rewarded class has nothing here to
     * find.
     */
    AMAZON_NETWORK("amazon"),
    AMAZON_CONFIG(PREFIX_SDK + "amazon.AmazonAdapterConfiguration"),
    AMAZON_BANNER(PREFIX_SDK + "amazon.AmazonBanner"),
    AMAZON_INTERSTITIAL(PREFIX_SDK + "amazon.AmazonInterstitial"),
    APPLOVIN_NETWORK("applovin"),
    APPLOVIN_CONFIG(PREFIX_SDK + "applovin.AppLovinAdapterConfiguration"),
    APPLOVIN_BANNER(PREFIX_SDK + "applovin.AppLovinBanner"),
    APPLOVIN_INTERSTITIAL(PREFIX_SDK + "applovin.AppLovinInterstitial"),
    APPLOVIN_REWARDED(PREFIX_SDK + "applovin.AppLovinRewardedVideo"),
    BIDMACHINE_NETWORK("bidmachine"),
    BIDMACHINE_CONFIG(PREFIX_SDK + "bidmachine.BidMachineAdapterConfiguration"),
    BIDMACHINE_BANNER(PREFIX_SDK + "bidmachine.BidMachineBanner"),
    BIDMACHINE_INTERSTITIAL(PREFIX_SDK + "bidmachine.BidMachineInterstitial"),
    BIDMACHINE_REWARDED(PREFIX_SDK + "bidmachine.BidMachineRewarded"),
    FACEBOOK_NETWORK("facebook"),
    FACEBOOK_CONFIG(PREFIX_SDK + "facebook.FacebookAdapterConfiguration"),
    FACEBOOK_BANNER(PREFIX_SDK + "facebook.FacebookBanner"),
    FACEBOOK_INTERSTITIAL(PREFIX_SDK + "facebook.FacebookInterstitial"),
    FACEBOOK_REWARDED(PREFIX_SDK + "facebook.FacebookRewardedVideoFads"),
    /**
     * The Fyber key and subpackage are "inneractive", not "fyber", so a lookup by the string
     * "fyber" matches no entry.
     */
    FYBER_NETWORK("inneractive"),
    FYBER_CONFIG(PREFIX_SDK + "inneractive.FyberAdapterConfiguration"),
    FYBER_BANNER(PREFIX_SDK + "inneractive.FyberBanner"),
    FYBER_INTERSTITIAL(PREFIX_SDK + "inneractive.FyberInterstitial"),
    FYBER_REWARDED(PREFIX_SDK + "inneractive.FyberRewardedVideo"),
    /**
     * IronSource lists no banner class; only its configuration, interstitial and rewarded classes
     * appear.
     */
    IRONSOURCE_NETWORK("ironsource"),
    IRONSOURCE_CONFIG(PREFIX_SDK + "ironsource.IronSourceAdapterConfiguration"),
    IRONSOURCE_INTERSTITIAL(PREFIX_SDK + "ironsource.IronSourceInterstitial"),
    IRONSOURCE_REWARDED(PREFIX_SDK + "ironsource.IronSourceRewardedVideo"),
    MOPUB_NETWORK("mopub"),
    MOPUB_CONFIG(PREFIX_SDK + "mopub.MoPubAdapterConfiguration"),
    MOPUB_BANNER(PREFIX_SDK + "mopub.MoPubBanner"),
    MOPUB_INTERSTITIAL(PREFIX_SDK + "mopub.MoPubInterstitial"),
    MOPUB_REWARDED(PREFIX_SDK + "mopub.MoPubRewardedVideo"),
    SMAATO_NETWORK("smaato"),
    SMAATO_CONFIG(PREFIX_SDK + "smaato.SomaAdapterConfiguration"),
    SMAATO_BANNER(PREFIX_SDK + "smaato.SomaBannerAdapter"),
    SMAATO_INTERSTITIAL(PREFIX_SDK + "smaato.SomaMultiFormatInterstitialAdapter"),
    SMAATO_REWARDED(PREFIX_SDK + "smaato.SomaRewardedVideoAdapter"),
    /**
     * The Unity key is "unityads", which is also its subpackage name.
     */
    UNITY_NETWORK("unityads"),
    UNITY_CONFIG(PREFIX_SDK + "unityads.UnityAdsAdapterConfiguration"),
    UNITY_BANNER(PREFIX_SDK + "unityads.UnityBanner"),
    UNITY_INTERSTITIAL(PREFIX_SDK + "unityads.UnityInterstitial"),
    UNITY_REWARDED(PREFIX_SDK + "unityads.UnityRewardedVideo"),
    VERIZON_NETWORK("verizon"),
    VERIZON_CONFIG(PREFIX_SDK + "verizon.VerizonAdapterConfiguration"),
    VERIZON_BANNER(PREFIX_SDK + "verizon.VerizonBanner"),
    VERIZON_INTERSTITIAL(PREFIX_SDK + "verizon.VerizonInterstitial"),
    VERIZON_REWARDED(PREFIX_SDK + "verizon.VerizonRewardedVideo"),
    VUNGLE_NETWORK("vungle"),
    VUNGLE_CONFIG(PREFIX_SDK + "vungle.VungleAdapterConfiguration"),
    VUNGLE_BANNER(PREFIX_SDK + "vungle.VungleBanner"),
    VUNGLE_INTERSTITIAL(PREFIX_SDK + "vungle.VungleInterstitial"),
    VUNGLE_REWARDED(PREFIX_SDK + "vungle.VungleRewardedVideo"),
    VAVEDA_NETWORK("vaveda"),
    /**
     * The Vaveda classes do not use `PREFIX_SDK`; they live in a separate package outside this
     * SDK's ads package.
     */
    VAVEDA_CONFIG("com.ironhill.almedex.IronHillAdapterConfiguration"),
    VAVEDA_BANNER("com.ironhill.almedex.IronHillBannerAdapter"),
    VAVEDA_INTERSTITIAL("com.ironhill.almedex.IronHillInterstitialAdapter"),
    VAVEDA_REWARDED("com.ironhill.almedex.IronHillRewardedAdapter"),
    OGURY_NETWORK("ogury"),
    OGURY_CONFIG(PREFIX_SDK + "ogury.OguryAdapterConfiguration"),
    OGURY_BANNER(PREFIX_SDK + "ogury.OguryCustomEventBanner"),
    OGURY_INTERSTITIAL(PREFIX_SDK + "ogury.OguryInterstitial"),
    OGURY_REWARDED(PREFIX_SDK + "ogury.OguryRewardedVideo"),
    PREBID_NETWORK("prebid"),
    PREBID_CONFIG(PREFIX_SDK + "prebid.PrebidAdapterConfiguration"),
    PREBID_BANNER(PREFIX_SDK + "prebid.PrebidEventBanner"),
    PREBID_INTERSTITIAL(PREFIX_SDK + "prebid.PrebidInterstitial"),
    PREBID_REWARDED(PREFIX_SDK + "prebid.PrebidRewardedVideo"),
    /**
     * HyprMX lists no banner class. Its key and subpackage are "hypermx".
     */
    HYPER_MX_NETWORK("hypermx"),
    HYPER_MX_CONFIG(PREFIX_SDK + "hypermx.HyprMXAdapterConfiguration"),
    HYPER_MX_INTERSTITIAL(PREFIX_SDK + "hypermx.HyprMXInterstitial"),
    HYPER_MX_REWARDED(PREFIX_SDK + "hypermx.HyprMXRewardedVideo"),
    PANGLE_NETWORK("pangle"),
    PANGLE_CONFIG(PREFIX_SDK + "pangle.PangleAdapterConfiguration"),
    PANGLE_BANNER(PREFIX_SDK + "pangle.PangleAdBanner"),
    PANGLE_INTERSTITIAL(PREFIX_SDK + "pangle.PangleAdInterstitial"),
    PANGLE_REWARDED(PREFIX_SDK + "pangle.PangleAdRewardedVideo");
}

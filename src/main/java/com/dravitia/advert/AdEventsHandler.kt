/*
 * Callbacks an AdvertImpl is given through setAdverEventsHandler, grouped by ad kind: setup and
 * preload, banner, full-screen video, interstitial and rewarded video. A failure carries an
 * AdvertError with a message, a code and an optional placement. Placement events carry the
 * placement id. Closing a video carries whether it could reward, and an availability change
 * carries a boolean.
 */
package com.dravitia.advert

import com.alibaba.fastjson.JSONObject

/**
 * What an advert platform reports back.
 */
interface AdEventsHandler {
    /**
     * Success hands over the platform's raw JSON, unlike the typed events below.
     */
    fun onInitFailure(error: AdvertError)
    fun onInitSuccess(data: JSONObject)
    fun onPreloadFailed(error: AdvertError)
    fun onPreloadSuccess(data: JSONObject)

    /**
     * No banner callback takes an argument except the load failure.
     */
    fun onBannerAdClicked()
    fun onBannerAdLeftApplication()
    fun onBannerAdLoadFailed(error: AdvertError)
    fun onBannerAdLoaded()
    fun onBannerAdScreenDismissed()
    fun onBannerAdScreenPresented()
    fun onBannerAdCloseOverlay()
    fun onBannerAdOpenOverlay()

    fun onFullScreenVideoAdBarClick(data: AdPlacementInfo)
    fun onFullScreenVideoAdSkipped(data: AdPlacementInfo)
    fun onFullScreenVideoAdClicked(data: AdPlacementInfo)
    fun onFullScreenVideoAdClosed(data: RewardedPlacementClosedEvent)
    fun onFullScreenVideoAdComplete()
    fun onFullScreenVideoAdOpened()
    fun onFullScreenVideoAdShowFailed(error: AdvertError)
    fun onFullScreenVideoAdStarted()
    fun onFullScreenVideoAvailabilityChanged(data: AvailabilityEvent)

    fun onInterstitialAdClicked(data: AdPlacementInfo)
    fun onInterstitialAdClosed()
    fun onInterstitialAdLoadFailed(error: AdvertError)
    fun onInterstitialAdOpened()
    fun onInterstitialAdReady()
    fun onInterstitialAdRewarded(data: AdPlacementInfo)
    fun onInterstitialAdShowFailed(error: AdvertError)
    fun onInterstitialAdShowSucceeded()

    /**
     * Among the rewarded-video events, only click, reward, close, show failure and availability
     * carry data.
     */
    fun onRewardedVideoAdCached()
    fun onRewardedVideoAdClicked(data: AdPlacementInfo)
    fun onRewardedVideoAdClosed(data: RewardedPlacementClosedEvent)
    fun onRewardedVideoAdEnded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoAdRewarded(data: AdPlacementInfo)
    fun onRewardedVideoAdShowFailed(error: AdvertError)
    fun onRewardedVideoAdStarted()
    fun onRewardedVideoAvailabilityChanged(data: AvailabilityEvent)
}

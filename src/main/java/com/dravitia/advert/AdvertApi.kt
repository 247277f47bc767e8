package com.dravitia.advert

/**
 * Rewarded video of one advert platform.
 */
interface AdvertApi {
    fun isRewardedVideoAvailable(): Boolean
    fun loadRewardedVideoAd(params: AdLoadParams)
    fun showRewardedVideo(params: AdLoadParams)
    /**
     * Takes no handler; AdvertImpl gets it through setAdverEventsHandler.
     */
    fun setRewardedVideoListener()
}

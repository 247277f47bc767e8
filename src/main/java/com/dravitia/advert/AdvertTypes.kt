/*
 * Plain data passed between MultiAdvert and each AdvertImpl: load parameters, config, errors and
 * event payloads.
 */
package com.dravitia.advert

import com.alibaba.fastjson.JSONObject

/**
 * Open, so it can be subclassed. Each instance built without extra gets its own empty JSONObject,
 * and autoLoad defaults to false.
 */
open class AdLoadParams(
    val placementId: String?,
    val autoLoad: Boolean = false,
    val extra: JSONObject = JSONObject(),
)

interface AdvertConfig {
    val refreshInterval: Int?
}

class AdvertConfigData(
    val appKey: String?,
    val adaptersDebug: Boolean?,
    val trackNetworkState: Boolean?,
    override val refreshInterval: Int?,
) : AdvertConfig

class AdvertError(
    val message: String,
    val code: Int,
    val placementId: String? = null,
    val detail: String = "",
)

class AdPlacementInfo(val placementId: String?)

class AvailabilityEvent(val available: Boolean)

class RewardedPlacementClosedEvent(val couldReward: Boolean, val placementId: String? = null)

interface BannerVisibility {
    val visible: Boolean
}

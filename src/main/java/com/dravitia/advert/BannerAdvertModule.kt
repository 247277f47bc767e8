/*
 * Banner controls of one platform; refresh comes from an AdvertConfig whose refreshInterval may be
 * null.
 */
package com.dravitia.advert

import com.alibaba.fastjson.JSONObject

/**
 * Banner of one advert platform.
 */
interface BannerAdvertModule {
    fun setBannerStyle(style: JSONObject?)
    fun setRefresh(params: AdvertConfig)
    fun loadBanner(params: AdLoadParams)
    fun setBannerAdvertVisibility(params: BannerVisibility)
    fun setBannerListener()
    fun destroyBanner()
}

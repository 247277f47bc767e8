package com.dravitia.advert

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSONObject

/**
 * One advert platform as MultiAdvert selects it: its ads, its setup and the activity's lifecycle.
 */
interface AdvertImpl : AdvertApi, BannerAdvertModule {
    fun getTAG(): String
    /**
     * The config may be null.
     */
    fun init(activity: Activity, config: AdvertConfig?)
    fun createBanner(params: JSONObject)
    /**
     * Both setRewardedVideoListener and setBannerListener take no argument, so the handler given
     * here is what they report to.
     */
    fun setAdverEventsHandler(handler: AdEventsHandler)
    fun onCreate()
    fun onStart()
    fun onStop()
    fun onPause()
    fun onResume()
    fun onDestroy()
    /**
     * GleeActivity hands these on through MultiAdvert as Android gives them, so data may be null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
}

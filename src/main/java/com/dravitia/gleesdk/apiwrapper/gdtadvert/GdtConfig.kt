/*
 * Ad IDs that must be filled in before any banner is created.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

/**
 * 广点通广告配置
 * */
object GdtConfig {
    val TAG:String = "GDTAdvert";

    var appid: String = ""

    var rewardVideoADPlacementId: String = ""

    var bannderADPlacementId: String = ""

}

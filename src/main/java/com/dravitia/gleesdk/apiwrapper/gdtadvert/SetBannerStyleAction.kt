/*
 * Applies a style object such as {"y": 40} to the shared banner layout params, but only once a
 * banner exists.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import com.alibaba.fastjson.JSON
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    设置 Banner 广告样式
 */
internal class SetBannerStyleAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            // Without a banner the request is dropped rather than stored, so a style meant for the
            // first banner has to be passed to create instead.
            if (GdtBannerAdvert.banner != null) {
                val obj = JSON.parseObject(json)
                if (obj != null) {
                    GdtBannerAdvert.setBannerStyle(obj)
                }
            }
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = SetBannerStyleAction()
        }
    }
}

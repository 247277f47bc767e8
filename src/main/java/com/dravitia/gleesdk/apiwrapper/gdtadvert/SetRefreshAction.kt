/*
 * Passes an interval from the request to the banner's setRefresh method, found by reflection, on
 * the UI thread.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import com.alibaba.fastjson.JSON
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    设置刷新
 */

internal class SetRefreshAction: GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            if (GdtBannerAdvert.banner != null) {
                val obj = JSON.parseObject(json)
                // A missing interval key reads as 0.
                val interval = obj.getIntValue("interval")
                // getMethod finds only public methods and needs an exact match on the int
                // parameter type; invoke boxes the interval and unboxes it for that int parameter.
                val method = GdtBannerAdvert.banner!!.javaClass.getMethod("setRefresh",Int::class.java)
                if(method != null) {
                    method.invoke(GdtBannerAdvert.banner!!, interval)
                }
            }
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = SetRefreshAction()
        }
    }
}

/*
 * Shows or hides the banner on the UI thread based on the request's visible flag.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.view.View

import com.alibaba.fastjson.JSON
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    设置 Banner 广告是否可见
 */
internal class SetVisibilityAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            val obj = JSON.parseObject(json)
            // A false or missing visible value sets INVISIBLE, which keeps the banner's layout
            // space; with no banner the ?. makes both branches do nothing, and the callback is
            // still sent.
            if (obj.getBooleanValue("visible")) {
                GdtBannerAdvert.banner?.visibility = View.VISIBLE
            } else {
                GdtBannerAdvert.banner?.visibility = View.INVISIBLE
            }
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = SetVisibilityAction()
        }
    }
}

/*
 * Answers on the UI thread with an empty result and changes nothing, since every banner event is
 * already wired when the banner is created.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    Banner 广告监听器，目前没有设置任何事件，只有空响应
 */
internal class SetBannerListenerAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            // cb must be non-null or the !! throws.
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = SetBannerListenerAction()
        }
    }
}

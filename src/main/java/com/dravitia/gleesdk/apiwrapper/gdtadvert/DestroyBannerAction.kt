package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.view.ViewGroup

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    销毁 Banner 广告
 */
internal class DestroyBannerAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            if (GdtBannerAdvert.banner != null) {
                // The field is cleared before destroy so later actions see no banner even if
                // destroy throws. The view is taken off the layout that createBanner added it to.
                val banner = GdtBannerAdvert.banner
                GdtBannerAdvert.banner = null
                (banner!!.parent as? ViewGroup)?.removeView(banner)
                banner.destroy()
            }
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = DestroyBannerAction()
        }
    }
}

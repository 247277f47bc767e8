/*
 * Asks the existing banner to fetch an ad on the UI thread; the result arrives later through the
 * listener set up in CreateBannerAction.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.util.Log

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    加载 Banner 广告
 */
internal class LoadBannerAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        Cocos2dxHelper.getActivity().runOnUiThread {
            if (GdtBannerAdvert.banner != null) {
                GdtBannerAdvert.banner!!.loadAD()
            } else {
                // With no banner, only a warning is logged; the caller still gets the same empty
                // callback, so it cannot tell the two cases apart.
                Log.w("ironsrc", "ironsrc:BannerAd not create yet")
            }
            BridgeAPI.doCallback(cb!!, "")
        }
    }

    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = LoadBannerAction()
        }
    }
}

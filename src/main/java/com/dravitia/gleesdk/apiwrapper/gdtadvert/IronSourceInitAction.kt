/*
 * Handles the bridge init call on the UI thread. It takes the app id from the manifest meta value,
 * or from the JSON appKey field when that is absent. It stores the app id and the two placement
 * ids in GdtConfig, starts the permission request, and then answers the callback with an empty
 * string.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.util.Log
import com.alibaba.fastjson.JSON
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

object IronSourceInitAction : GleeBridgeAction {
    override fun logic(json: String, callback: GleeBridgeCallback) {
        Log.d(GdtModules.TAG, "ironsrc:IronSource.init")
        Cocos2dxHelper.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                val params = JSON.parseObject(json)

                // Example: with no meta value and json {"appKey":"k1"}, appID becomes "k1"; a meta
                // value, when present, always wins over the JSON.
                var appID = BridgeAPI.getMetaValue("SDK_GDT_ADVERT_APPID")
                if (appID == null) {
                    appID = params.getString("appKey")
                }
                if (appID == null) {
                    Log.e(GdtModules.TAG, "appKey is null")
                } else {
                    Log.d(GdtModules.TAG, "appKey: " + appID);
                }

                // A missing app id or placement id ends init here, so the callback below is never
                // sent.
                GdtConfig.appid = appID ?: return
                GdtConfig.rewardVideoADPlacementId =
                    BridgeAPI.getMetaValue("SDK_GDT_REWARDED_VIDEO_ADVERT_PLACEMENTID")
                        ?: return
                GdtConfig.bannderADPlacementId =
                    BridgeAPI.getMetaValue("SDK_GDT_BANNER_ADVERT_PLACEMENTID")
                        ?: return

                // The callback below does not wait for the user's answer to the permission dialog.
                GdtModules.checkAndRequestPermission()

                BridgeAPI.doCallback(callback, "")
            }

        })
    }

}

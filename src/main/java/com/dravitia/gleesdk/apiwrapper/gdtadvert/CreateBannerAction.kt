/*
 * Builds the one shared banner view on the UI thread and forwards each of its ad events back over
 * the bridge as a JSON message. It places the view using the shared layout params, adjusted by any
 * style in the request, and then answers the caller with an empty result.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

/*
    创建 Banner 广告
 */

internal class CreateBannerAction : GleeBridgeAction {
    override fun logic(json: String?, cb: GleeBridgeCallback?) {
        val activity = Cocos2dxHelper.getActivity()
        // Creating the view and calling addContentView both touch the view tree, so all the work
        // runs on the activity's UI thread rather than on the bridge caller's thread.
        activity.runOnUiThread(object : Runnable {
            override fun run() {

                val obj = JSON.parseObject(json)

                // Only one banner exists at a time: if one is already set, this call skips
                // creation and ignores any style in the request, and just answers the callback.
                if (GdtBannerAdvert.banner == null) {
                    // The app ID and placement ID are read from GdtConfig at this moment, so they
                    // must be set before the first create call.
                    GdtBannerAdvert.banner = UnifiedBannerView(activity, GdtConfig.appid, GdtConfig.bannderADPlacementId, object: UnifiedBannerADListener {
                        override fun onADCloseOverlay() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdCloseOverlay")
                            BridgeAPI.emit("ironsrc:onBannerAdCloseOverlay", obj.toJSONString())
                        }

                        override fun onADExposure() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdScreenPresented")
                            BridgeAPI.emit("ironsrc:onBannerAdScreenPresented", obj.toJSONString())
                        }

                        override fun onADClosed() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdScreenDismissed")
                            BridgeAPI.emit("ironsrc:onBannerAdScreenDismissed", obj.toJSONString())
                        }

                        override fun onADLeftApplication() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdLeftApplication")
                            BridgeAPI.emit("ironsrc:onBannerAdLeftApplication", obj.toJSONString())
                        }

                        override fun onADOpenOverlay() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdOpenOverlay")
                            BridgeAPI.emit("ironsrc:onBannerAdOpenOverlay", obj.toJSONString())
                        }

                        // Only the load-failure event carries a payload, the SDK error converted
                        // to JSON under params; every other event sends just its method name.
                        override fun onNoAD(e: AdError?) {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdLoadFailed")
                            obj.put("params", JSON.toJSON(e))
                            BridgeAPI.emit("ironsrc:onBannerAdLoadFailed", obj.toJSONString())
                        }

                        override fun onADReceive() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdLoaded")
                            BridgeAPI.emit("ironsrc:onBannerAdLoaded", obj.toJSONString())
                        }

                        override fun onADClicked() {
                            val obj = JSONObject()
                            obj.put("method", "onBannerAdClicked")
                            BridgeAPI.emit("ironsrc:onBannerAdClicked", obj.toJSONString())
                        }
                    })


                    // The style is applied to this same shared params object before the view is
                    // added, so a request style of {"y": 20} puts the banner at the bottom with a
                    // 20 pixel bottom margin.
                    val params = GdtBannerAdvert.bannerLayoutParamas

                    if (obj != null && obj.containsKey("style")) {
                        val style = obj.getJSONObject("style")
                        GdtBannerAdvert.setBannerStyle(style);
                    }
                    // Attaches the banner over the content view; DestroyBannerAction removes it.
                    activity.addContentView(GdtBannerAdvert.banner, params)
                }

                // The caller gets an empty string whether or not a banner was created; a null
                // callback makes the !! throw.
                BridgeAPI.doCallback(cb!!, "")
            }
        })
    }

    /**
     * Holds the single instance that GdtBannerAdvert.registerActions maps to the createBanner
     * action name.
     */
    companion object {
        lateinit var ACTION: GleeBridgeAction

        init {
            ACTION = CreateBannerAction()
        }
    }
}

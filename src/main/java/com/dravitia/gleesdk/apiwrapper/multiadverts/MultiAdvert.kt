/*
 * Bridges the script side's advert requests to one selectable advert platform and sends that
 * platform's events back as JSON messages. Script calls arrive as named bridge actions, registered
 * by init, and are passed to the implementation chosen by selectAdvertPlatform. Platform callbacks
 * come in through the handler attached in initEventsHandler, and most are re-emitted as bridge
 * events with a "method" name and a "params" object. The current implementation is a single shared
 * slot that every action and lifecycle method reads, so init must run before the script side calls
 * any action, and a platform must be selected before calls reach an advert SDK.
 */
package com.dravitia.gleesdk.apiwrapper.multiadverts

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dravitia.advert.AdEventsHandler
import com.dravitia.advert.AdLoadParams
import com.dravitia.advert.AdPlacementInfo
import com.dravitia.advert.AdvertConfigData
import com.dravitia.advert.AdvertError
import com.dravitia.advert.AdvertImpl
import com.dravitia.advert.AvailabilityEvent
import com.dravitia.advert.BannerVisibility
import com.dravitia.advert.RewardedPlacementClosedEvent
import com.dravitia.log.AdvertLogger
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.dravitia.gleesdk.apiwrapper.gdtadvertv2.GdtModulesV2
import android.util.Log
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * Process-wide singleton, so the selected platform and the set of initialised modules are shared
 * by every caller.
 */
object MultiAdvert {
    /**
     * Records which platform names have been initialised, so that selecting a platform again does
     * not attach a second handler or run init twice; the key is the name given to initAdvertImpl,
     * not the implementation object.
     */
    var mInitModulesMap: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Must run before the script side calls any action, because the bridge actions only exist once
     * registerActions has run.
     */
    fun init() {
        registerActions()
    }
    /**
     * Computed on each read, so log lines use the tag of whichever platform is selected at that
     * moment, or "DefaultAdvertTAG" while none is.
     */
    val TAG: String
        get() = mCurAdvertImpl?.getTAG() ?: "DefaultAdvertTAG"

    /**
     * Initialises a platform once per name: the first call attaches the event handler and then
     * runs the platform's init with the current Cocos activity, and later calls with the same name
     * do nothing.
     */
    fun initAdvertImpl(name: String, advertImpl: AdvertImpl) {
        // A missing key reads as null, which is not true, so a name seen for the first time passes
        // this check.
        if (mInitModulesMap[name] != true) {
            // The flag is set before init runs, so a call made from inside that init with the same
            // name does nothing.
            mInitModulesMap[name] = true
            // The handler is attached before init, so events raised during init already reach the
            // handler.
            initEventsHandler(advertImpl)
            advertImpl.init(Cocos2dxHelper.getActivity(), AdvertConfigData(null, false, null, null))
        }
    }

    /**
     * The single active implementation; null until a platform is selected, and every forwarding
     * call below uses a safe call so that while it is null they do nothing.
     */
    private var mCurAdvertImpl: AdvertImpl? = null

    /**
     * Replaces the active platform by name, for example "gdtadvert" makes GdtModulesV2 current and
     * initialises it on first use.
     */
    fun selectAdvertPlatform (name: String?) {
        // Cleared first, so "yomobadvert", null or any unknown name leaves no platform selected
        // instead of keeping the previous one.
        mCurAdvertImpl = null
        when (name) {
            "yomobadvert" -> {}
            "gdtadvert" -> {
                // Made current before initAdvertImpl, so TAG already names this platform during
                // its init.
                mCurAdvertImpl = GdtModulesV2
                initAdvertImpl(name, GdtModulesV2)
            }
            else -> null
        }
    }

    // Forwards the platform's advert events to the script side through the bridge
    fun initEventsHandler(advertImpl: AdvertImpl) {
        // One anonymous handler per initialised platform; apart from the init and preload results,
        // which are only logged, each callback builds a {"method", "params"} object and emits it
        // under the same method name with an "ironsrc:" prefix.
        advertImpl.setAdverEventsHandler(object : AdEventsHandler {
            override fun onInitFailure(error: AdvertError) {
                // The message text is kept as written and includes the failing placement and the
                // error message.
                AdvertLogger.error(Cocos2dxHelper.getActivity(), TAG,
                        "YomobTG\u5e7f\u544a\u521d\u59cb\u5316\u5931\u8d25: placementId: ${error.placementId}, error: ${error.message}")
            }

            override fun onInitSuccess(data: JSONObject) {
                AdvertLogger.info(Cocos2dxHelper.getActivity(), TAG,
                        "YomobTG\u5e7f\u544a\u521d\u59cb\u5316\u6210\u529f")
            }

            override fun onPreloadFailed(error: AdvertError) {
                AdvertLogger.error(Cocos2dxHelper.getActivity(), TAG,
                        "YomobTG\u5e7f\u544a\u9884\u52a0\u8f7d\u5931\u8d25: placementId: ${error.placementId}, error: ${error.message}")
            }

            override fun onPreloadSuccess(data: JSONObject) {
                AdvertLogger.info(Cocos2dxHelper.getActivity(), TAG,
                        "YomobTG\u5e7f\u544a\u9884\u52a0\u8f7d\u6210\u529f")
            }

            // The banner events below emit a payload holding only "method", without a "params"
            // key.
            override fun onBannerAdClicked() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdClicked"
                BridgeAPI.emit("ironsrc:onBannerAdClicked", cbData.toJSONString())
            }

            override fun onBannerAdLeftApplication() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdLeftApplication"
                BridgeAPI.emit("ironsrc:onBannerAdLeftApplication", cbData.toJSONString())
            }

            override fun onBannerAdLoadFailed(error: AdvertError) {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdLoadFailed"
                // fastjson converts the error object's readable properties into a JSON object, so
                // the script side receives its fields as they are.
                cbData["params"] = JSON.toJSON(error)
                BridgeAPI.emit("ironsrc:onBannerAdLoadFailed", cbData.toJSONString())
            }

            override fun onBannerAdLoaded() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdLoaded"
                BridgeAPI.emit("ironsrc:onBannerAdLoaded", cbData.toJSONString())
            }

            override fun onBannerAdScreenDismissed() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdScreenDismissed"
                BridgeAPI.emit("ironsrc:onBannerAdScreenDismissed", cbData.toJSONString())
            }

            override fun onBannerAdScreenPresented() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdScreenPresented"
                BridgeAPI.emit("ironsrc:onBannerAdScreenPresented", cbData.toJSONString())
            }

            override fun onBannerAdCloseOverlay() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdCloseOverlay"
                BridgeAPI.emit("ironsrc:onBannerAdCloseOverlay", cbData.toJSONString())
            }

            override fun onBannerAdOpenOverlay() {
                val cbData = JSONObject()
                cbData["method"] = "onBannerAdOpenOverlay"
                BridgeAPI.emit("ironsrc:onBannerAdOpenOverlay", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdBarClick(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdBarClick"
                // The event data is not forwarded; the script side receives an empty params
                // object.
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdBarClick", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdSkipped(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdSkipped"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdSkipped", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdClicked(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdClicked"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdClicked", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdClosed(data: RewardedPlacementClosedEvent) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdClosed"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdClosed", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdComplete() {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdComplete"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdComplete", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdOpened() {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdOpened"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdOpened", cbData.toJSONString())
            }

            // Unlike the other failures, which serialise the whole error, only message and code
            // are sent.
            override fun onFullScreenVideoAdShowFailed(error: AdvertError) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdShowFailed"
                val data = JSONObject()
                // The inner object is stored in cbData by reference before being filled, so the
                // two puts below still show up in the emitted JSON.
                cbData["params"] = data
                data["message"] = error.message
                data["code"] = error.code
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdShowFailed", cbData.toJSONString())
            }

            override fun onFullScreenVideoAdStarted() {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAdStarted"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onFullScreenVideoAdStarted", cbData.toJSONString())
            }

            // Emits {"method":"onFullScreenVideoAvailabilityChanged","params":{"available":true}}
            // when data.available is true.
            override fun onFullScreenVideoAvailabilityChanged(data: AvailabilityEvent) {
                val cbData = JSONObject()
                cbData["method"] = "onFullScreenVideoAvailabilityChanged"
                val params = JSONObject()
                params["available"] = data.available
                cbData["params"] = params
                BridgeAPI.emit("ironsrc:onFullScreenVideoAvailabilityChanged", cbData.toJSONString())
            }

            override fun onInterstitialAdClicked(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdClicked"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdClicked", cbData.toJSONString())
            }

            override fun onInterstitialAdClosed() {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdClosed"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdClosed", cbData.toJSONString())
            }

            override fun onInterstitialAdLoadFailed(error: AdvertError) {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdLoadFailed"
                cbData["params"] = JSON.toJSON(error)
                BridgeAPI.emit("ironsrc:onInterstitialAdLoadFailed", cbData.toJSONString())
            }

            override fun onInterstitialAdOpened() {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdOpened"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdOpened", cbData.toJSONString())
            }

            override fun onInterstitialAdReady() {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdReady"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdReady", cbData.toJSONString())
            }

            override fun onInterstitialAdRewarded(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdRewarded"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdRewarded", cbData.toJSONString())
            }

            override fun onInterstitialAdShowFailed(error: AdvertError) {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdShowFailed"
                cbData["params"] = JSON.toJSON(error)
                BridgeAPI.emit("ironsrc:onInterstitialAdShowFailed", cbData.toJSONString())
            }

            override fun onInterstitialAdShowSucceeded() {
                val cbData = JSONObject()
                cbData["method"] = "onInterstitialAdShowSucceeded"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onInterstitialAdShowSucceeded", cbData.toJSONString())
            }

            override fun onRewardedVideoAdCached() {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdCached"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onRewardedVideoAdCached", cbData.toJSONString())
            }

            // Reads the placement from the event data, so the script side can tell which rewarded
            // placement was clicked.
            override fun onRewardedVideoAdClicked(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdClicked"
                val params = JSONObject()
                params["placementId"] = data.placementId
                params["placementName"] = data.placementId
                cbData["params"] = params
                BridgeAPI.emit("ironsrc:onRewardedVideoAdClicked", cbData.toJSONString())
            }

            // couldReward is passed through, so the script side decides whether to grant a reward
            // from the close event.
            override fun onRewardedVideoAdClosed(data: RewardedPlacementClosedEvent) {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdClosed"
                val params = JSONObject()
                params["placementId"] = data.placementId
                params["placementName"] = data.placementId
                params["couldReward"] = data.couldReward
                cbData["params"] = params
                BridgeAPI.emit("ironsrc:onRewardedVideoAdClosed", cbData.toJSONString())
            }

            override fun onRewardedVideoAdEnded() {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdEnded"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onRewardedVideoAdEnded", cbData.toJSONString())
            }

            override fun onRewardedVideoAdOpened() {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdOpened"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onRewardedVideoAdOpened", cbData.toJSONString())
            }

            override fun onRewardedVideoAdRewarded(data: AdPlacementInfo) {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdRewarded"
                val params = JSONObject()
                params["placementId"] = data.placementId
                params["placementName"] = data.placementId
                cbData["params"] = params
                BridgeAPI.emit("ironsrc:onRewardedVideoAdRewarded", cbData.toJSONString())
            }

            override fun onRewardedVideoAdShowFailed(error: AdvertError) {
                // Also logged locally, since this failure is the one most likely needed when
                // diagnosing a rewarded video that did not play.
                Log.e(TAG, "onRewardedVideoAdShowFailed: placementId:${error.placementId}, error: ${error.message}")
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdShowFailed"
                cbData["params"] = JSON.toJSON(error)
                BridgeAPI.emit("ironsrc:onRewardedVideoAdShowFailed", cbData.toJSONString())
            }

            override fun onRewardedVideoAdStarted() {
                val cbData = JSONObject()
                cbData["method"] = "onRewardedVideoAdStarted"
                cbData["params"] = JSONObject()
                BridgeAPI.emit("ironsrc:onRewardedVideoAdStarted", cbData.toJSONString())
            }

            override fun onRewardedVideoAvailabilityChanged(data: AvailabilityEvent) {
                // Delegates to the object's own method, so this event's payload is built in one
                // place.
                MultiAdvert.onRewardedVideoAvailabilityChanged(data.available)
            }
        })
    }

    /**
     * Registers every script-callable action; each one answers through the callback, with an empty
     * object when there is no result to return.
     */
    fun registerActions() {
        // Expects the platform name in the "message" field; a missing field gives null and so
        // leaves no platform selected.
        BridgeAPI.registerAction("advertPlatformSelect") { config,callback ->
            Log.d(TAG, "advertPlatformSelect")
            val platform = config.getString("message")
            Log.d(TAG, "advertPlatformSelect to $platform")
            selectAdvertPlatform(platform)
            callback(JSONObject())
        }

        // Like most actions below, this does nothing but still answers when no platform is
        // selected.
        BridgeAPI.registerAction("ironsrc:IronSource.setRewardedVideoListener") { config,callback ->
            mCurAdvertImpl?.setRewardedVideoListener()
            callback(JSONObject())
        }

        // Answers {"available":false} when no platform is selected.
        BridgeAPI.registerAction("ironsrc:IronSource.isRewardedVideoAvailable") { _,callback ->
            val available = isRewardedVideoAvailable()
            val data =  JSONObject()
            data["available"] = available
            callback(data)
        }

        //广告加载
        BridgeAPI.registerAction("ironsrc:IronSource.loadRewardVideoAd") { config,callback ->
            val placementId = config.getString("placementName") ?: config.getString("placementId")
            // The placement comes from "placementName" and falls back to "placementId" only when
            // fastjson returns null for that key.
            mCurAdvertImpl?.loadRewardedVideoAd(GleeAdvertLoadParamsA(placementId))
            // Availability is read straight after the load request, so the answer reflects the
            // state at that moment; later changes are also sent through the availability events.
            val available = isRewardedVideoAvailable()
            val data =  JSONObject()
            data["available"] = available
            callback(data)
        }

        //广告播放
        BridgeAPI.registerAction("ironsrc:IronSource.showRewardedVideo") { config,callback ->
            Log.d(TAG, "ironsrc:IronSource.showRewardedVideo")
            // Same placement lookup as the load action, so the script side may send either key.
            val placementId = config.getString("placementName") ?: config.getString("placementId")
            mCurAdvertImpl?.showRewardedVideo(GleeAdvertLoadParamsA(placementId))
            callback(JSONObject())
        }

        //横幅广告
        BridgeAPI.registerAction("ironsrc:IronSource.createBanner") { config,callback ->
            mCurAdvertImpl?.createBanner(config)
            // The whole request config is passed through to the platform unchanged.
            callback(JSONObject())
        }
        // Style settings are also passed through as the raw config.
        BridgeAPI.registerAction("ironsrc:banner.setBannerStyle") { config,callback ->
            mCurAdvertImpl?.setBannerStyle(config)
            callback(JSONObject())
        }
        // Arguments are ignored; only the active platform is told to attach its banner listener.
        BridgeAPI.registerAction("ironsrc:banner.setBannerListener") { config,callback ->
            mCurAdvertImpl?.setBannerListener()
            callback(JSONObject())
        }
        // The visibility object reads "visible" from the config each time it is asked, and
        // fastjson's getBooleanValue gives false when the key is missing.
        BridgeAPI.registerAction("ironsrc:banner.setVisibility") { config,callback ->
            mCurAdvertImpl?.setBannerAdvertVisibility(object : BannerVisibility {
                override val visible: Boolean
                    get() = config.getBooleanValue("visible")
            })
            callback(JSONObject())
        }
        // Unlike the rewarded actions, only "placementName" is read, so a request sending just
        // "placementId" passes a null placement.
        BridgeAPI.registerAction("ironsrc:IronSource.loadBanner") { config,callback ->
            val placementId = config.getString("placementName")
            mCurAdvertImpl?.loadBanner(AdLoadParams(placementId))
            callback(JSONObject())
        }
        // Nothing happens when no platform is selected.
        BridgeAPI.registerAction("ironsrc:IronSource.destroyBanner") { config,callback ->
            mCurAdvertImpl?.destroyBanner()
            callback(JSONObject())
        }

        // The callback runs on the UI thread after setRefresh, so the script side is answered only
        // once the refresh has been applied; for {"interval":30} this passes
        // AdvertConfigData(null, null, null, 30), and a missing interval gives 0.
        BridgeAPI.registerAction("ironsrc:banner.setRefresh") { config,callback ->
            Cocos2dxHelper.getActivity().runOnUiThread {
                val interval = config.getIntValue("interval")
                mCurAdvertImpl?.setRefresh(AdvertConfigData(null, null, null, interval))
                callback(JSONObject())
            }
        }
    }


    /**
     * False both when the platform reports no video and when no platform is selected.
     */
    fun isRewardedVideoAvailable(): Boolean {
        return mCurAdvertImpl?.isRewardedVideoAvailable() ?: false
    }

    /**
     * Sends {"method":"onRewardedVideoAvailabilityChanged","params":{"available":...}} to the
     * script side.
     */
    fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        val cbData = JSONObject()
        cbData["method"] =  "onRewardedVideoAvailabilityChanged"
        val data = JSONObject()
        data["available"] = available
        cbData["params"] = data
        BridgeAPI.emit("ironsrc:onRewardedVideoAvailabilityChanged", cbData.toJSONString())
    }

    /**
     * The lifecycle methods below only reach the platform selected at the time of the call; calls
     * made before a selection are not replayed later.
     */
    fun onCreate() {
        mCurAdvertImpl?.onCreate()
    }

    fun onStart() {
        mCurAdvertImpl?.onStart()
    }

    fun onStop() {
        mCurAdvertImpl?.onStop()
    }

    fun onPause() {
        mCurAdvertImpl?.onPause()
    }

    fun onResume() {
        mCurAdvertImpl?.onResume()
    }

    fun onDestroy() {
        mCurAdvertImpl?.onDestroy()
    }

    /**
     * Passes activity results through unchanged to the active platform.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mCurAdvertImpl?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results are passed as given, nulls included.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        mCurAdvertImpl?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

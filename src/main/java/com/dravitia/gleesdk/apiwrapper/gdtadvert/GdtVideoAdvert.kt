/*
 * Exposes one reward-video ad client to a Cocos2d-x game through bridge actions with
 * IronSource-style names, and forwards each SDK listener callback to the game as an "ironsrc:"
 * event whose JSON body holds a method name and params. The single RewardVideoAD instance and its
 * loaded, cached, showing and rewardable flags are shared mutable state. loadAd builds and
 * requests an instance for the placement in GdtConfig, and resetAdvertState clears it. Closing,
 * load errors and resuming while an ad was showing all reset that state and call loadAd again, so
 * a new ad is requested after each cycle. Each action does its work inside runOnUiThread, and
 * registerActions must run before the game can reach any action.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.os.SystemClock
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridge
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

object GdtVideoAdvert {
    var TAG = "GDTAdvert"
        private set

    var rewardVideoAD: RewardVideoAD? = null
    /**
     * Becomes true only in onADLoad for the current placement and is cleared by resetAdvertState.
     */
    var adLoaded: Boolean = false
    var videoCached: Boolean = false
    // 视频广告是否可以获取奖励
    var isVideoAdRewardable = false
    /**
     * Set in onADShow and read by onResume to treat a return to the activity as the ad closing.
     */
    var isVideoAdShowing = false
    /**
     * Placement of the request in flight, or empty when there is none; loadAd returns early while
     * it equals the configured placement, so repeated calls don't stack requests.
     */
    var loadingPlacementId: String = ""
    var rewardVideoAdMap: MutableMap<String, RewardVideoAD> = mutableMapOf()

    /**
     * The property initializer runs first, so the literal is only the tag until this block
     * replaces it with GdtConfig.TAG.
     */
    init {
        TAG = GdtConfig.TAG
    }

    fun registerActions() {
        GleeBridge.registerAction("ironsrc:IronSource.setRewardedVideoListener", SetRewardedVideoListenerAction)
        GleeBridge.registerAction("ironsrc:IronSource.isRewardedVideoAvailable", IsRewardedVideoAvailableAction)
        GleeBridge.registerAction("ironsrc:IronSource.loadRewardVideoAd", LoadRewardVideoAdAction)
        GleeBridge.registerAction("ironsrc:IronSource.showRewardedVideo", ShowRewardedVideoAction)
    }

    fun loadAd() {
        // On a null or empty appid or placement, loadAd only logs, so the game gets no
        // availability event.
        if (GdtConfig.appid == null || GdtConfig.appid == "" || GdtConfig.rewardVideoADPlacementId == null || GdtConfig.rewardVideoADPlacementId == "") {
            Log.e(TAG, "placementid is invalid: appid: ${GdtConfig.appid}, placementid: ${GdtConfig.rewardVideoADPlacementId}")
            return
        }
        if (loadingPlacementId.length > 0 && loadingPlacementId == GdtConfig.rewardVideoADPlacementId)
            return
        Log.e(TAG, "placementid is: appid: ${GdtConfig.appid}, placementid: ${GdtConfig.rewardVideoADPlacementId}")
        // A new instance is built only when there is none or it is within one second of expiring;
        // a still-valid instance is kept, and the check at the end only calls loadAD if it has not
        // loaded yet.
        if (!isRewardedVideoValid()) {
            isVideoAdRewardable = false
            resetAdvertState()
            // The placement is captured at request time so the listener can compare it later,
            // because LoadRewardVideoAdAction may switch GdtConfig to another id while this
            // request is pending.
            val thisPlacementId = GdtConfig.rewardVideoADPlacementId
            loadingPlacementId = thisPlacementId
            rewardVideoAD = RewardVideoAD(Cocos2dxHelper.getActivity(), GdtConfig.appid, thisPlacementId, object:
                RewardVideoADListener {
                override fun onADLoad() {
                    Log.i(TAG, "onADLoad")
                    // 如果加载请求中当前展示广告位ID跟预设有偏差，就忽略这次加载
                    if (thisPlacementId != GdtConfig.rewardVideoADPlacementId) {
                        Log.i(TAG, "onADLoad ignore")
                        return
                    }
                    adLoaded = true
                    loadingPlacementId = ""
                    // Availability goes through isRewardedVideoAvailable, so the expiry check
                    // applies even right after loading.
                    onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable())
                }

                override fun onVideoCached() {
                    Log.i(TAG, "onVideoCached")
                    // 如果加载请求中当前展示广告位ID跟预设有偏差，就忽略这次加载
                    if (thisPlacementId != GdtConfig.rewardVideoADPlacementId) {
                        Log.i(TAG, "onVideoCached ignore")
                        return
                    }
                    videoCached = true

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdCached"
                    callback["params"] = JSONObject()
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdCached", callback.toJSONString())
                }

                override fun onADExpose() {
                    Log.i(TAG, "onADExpose")

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdStarted"
                    callback["params"] = JSONObject()
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdStarted", callback.toJSONString())
                }

                override fun onADClose() {
                    Log.i(TAG, "onADClose")
                    // State is reset before the events and the reload, so loadAd finds no instance
                    // and builds a fresh one.
                    resetAdvertState()

                    onRewardedVideoAvailabilityChanged(false)
                    onAdvertClosed()
                    loadAd()
                }

                override fun onADClick() {
                    Log.i(TAG, "onADClick")

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdClicked"
                    val placement = JSONObject()
                    // Both fields carry the placement configured at click time, not the captured
                    // thisPlacementId.
                    placement["placementId"] = GdtConfig.rewardVideoADPlacementId
                    placement["placementName"] = GdtConfig.rewardVideoADPlacementId
                    callback["params"] = placement
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdClicked", callback.toJSONString())

                }

                override fun onVideoComplete() {
                    Log.i(TAG, "onVideoComplete")

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdEnded"
                    callback["params"] = JSONObject()
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdEnded", callback.toJSONString())
                }

                override fun onReward() {
                    Log.i(TAG, "onReward")
                    // Unlike onADLoad, this callback does not check the placement, and the flag is
                    // cleared again only when loadAd builds a new instance.
                    isVideoAdRewardable = true
                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdRewarded"
                    val placement = JSONObject()
                    placement["placementId"] = GdtConfig.rewardVideoADPlacementId
                    placement["placementName"] = GdtConfig.rewardVideoADPlacementId
                    Log.d("advert:placement", placement.toString())
                    callback["params"] = placement
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdRewarded", callback.toJSONString())
                }

                override fun onADShow() {
                    Log.i(TAG, "onADShow")
                    isVideoAdShowing = true

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdOpened"
                    callback["params"] = JSONObject()
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdOpened", callback.toJSONString())
                }

                override fun onError(adError: AdError?) {
                    Log.i(TAG, "onError: errcode:${adError!!.errorCode}, errmsg: ${adError.errorMsg}")
                    // 如果加载请求中当前展示广告位ID跟预设有偏差，就忽略这次失败
                    if (thisPlacementId != GdtConfig.rewardVideoADPlacementId) {
                        Log.i(TAG, "onError ignore")
                        return
                    }
                    resetAdvertState()

                    val callback = JSONObject()
                    callback["method"] = "onRewardedVideoAdShowFailed"
                    // If the conversion throws, the event is still sent, with only the method key.
                    try {
                        callback["params"] = JSON.toJSON(adError)
                    }catch (e: Exception) {
                        Log.e(TAG, "convert <AdError> to <JSON> failed")
                    }
                    BridgeAPI.emit("ironsrc:onRewardedVideoAdShowFailed", callback.toJSONString())
                    // resetAdvertState cleared loadingPlacementId and the instance, so this call
                    // passes the early return and starts a new request.
                    loadAd()
                }
            })
        }
        // rewardVideoAD is non-null here: either it passed isRewardedVideoValid or it was just
        // assigned.
        if (!adLoaded) {
            rewardVideoAD!!.loadAD()
        }
    }

    fun onAdvertClosed() {
        val callback = JSONObject()
        callback["method"] = "onRewardedVideoAdClosed"
        callback["params"] = JSONObject()
        BridgeAPI.emit("ironsrc:onRewardedVideoAdClosed", callback.toJSONString())
    }

    fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        val callback = JSONObject()
        callback["method"] = "onRewardedVideoAvailabilityChanged"

        val params = JSONObject()
        params["available"] = available
        callback["params"] = params

        BridgeAPI.emit("ironsrc:onRewardedVideoAvailabilityChanged", callback.toJSONString())

    }

    /**
     * The ad must be loaded and the clock must be more than 1000 ms before expireTimestamp; with
     * expireTimestamp 50000, a time of 48999 gives true and 49000 gives false.
     */
    fun isRewardedVideoAvailable(): Boolean {
        if (rewardVideoAD != null) {
            // 已加载且距过期还有超过一秒
            if (adLoaded && SystemClock.elapsedRealtime() < rewardVideoAD!!.expireTimestamp - 1000) {
                return true
            }
        }
        return false
    }

    /**
     * Same expiry test as isRewardedVideoAvailable without requiring adLoaded; loadAd uses it to
     * decide whether to reuse the instance.
     */
    fun isRewardedVideoValid(): Boolean {
        if (rewardVideoAD != null) {
            // 距过期还有超过一秒
            if (SystemClock.elapsedRealtime() < rewardVideoAD!!.expireTimestamp - 1000) {
                return true
            }
        }
        return false
    }

    /**
     * isVideoAdRewardable is not touched here.
     */
    fun resetAdvertState() {
        rewardVideoAD = null
        adLoaded = false
        videoCached = false
        isVideoAdShowing = false
        loadingPlacementId = ""
    }

    object SetRewardedVideoListenerAction: GleeBridgeAction {
        /**
         * Registers nothing and only answers the call with an empty string.
         */
        override fun logic(params: String, callback: GleeBridgeCallback) {
            Cocos2dxHelper.getActivity().runOnUiThread {
                BridgeAPI.doCallback(callback, "")
            }
        }
    }

    object IsRewardedVideoAvailableAction: GleeBridgeAction {
        override fun logic(params: String, callback: GleeBridgeCallback) {
            Cocos2dxHelper.getActivity().runOnUiThread {
                // When unavailable, a load is started, but the reply still carries the false value
                // read before it.
                val available = isRewardedVideoAvailable()
                if (!available){
                    loadAd()
                }
                val responseObject = JSONObject()
                responseObject["available"] = available
                BridgeAPI.doCallback(callback, responseObject.toJSONString())
            }
        }
    }

    object LoadRewardVideoAdAction: GleeBridgeAction {
        override fun logic(params: String, callback: GleeBridgeCallback) {
            Cocos2dxHelper.getActivity().runOnUiThread {
                // params is parsed as a JSON object, and its placementId is optional.
                val placementId = JSON.parseObject(params).getString("placementId")
                // 传入了不同的广告位ID时切换到该ID并重置广告状态
                if (placementId != null && placementId != "" && placementId != GdtConfig.rewardVideoADPlacementId) {
                    GdtConfig.rewardVideoADPlacementId = placementId
                    resetAdvertState()
                }
                loadAd()
                // This reflects the state before onADLoad for a new request; the result arrives
                // later as an onRewardedVideoAvailabilityChanged event.
                val available = isRewardedVideoAvailable()
                val responseObject = JSONObject()
                responseObject["available"] = available
                BridgeAPI.doCallback(callback, responseObject.toJSONString())
            }
        }
    }

    object ShowRewardedVideoAction: GleeBridgeAction {
        override fun logic(params: String, callback: GleeBridgeCallback) {
            Log.d(TAG, "ironsrc:IronSource.showRewardedVideo")
            Cocos2dxHelper.getActivity().runOnUiThread {
                // The availability check requires a non-null instance, so the assertion below
                // holds.
                if (isRewardedVideoAvailable()) {
                    rewardVideoAD!!.showAD()
                } else {
                    loadAd()
                }
                // The reply is an empty string whether the ad was shown or a load was started.
                BridgeAPI.doCallback(callback, "")
            }
        }
    }

    /**
     * onADClose clears isVideoAdShowing through resetAdvertState, so this runs the same close
     * sequence only when the flag is still set on resume; after a normal close it does nothing.
     */
    fun onResume() {
        if (isVideoAdShowing) {
            resetAdvertState()
            onRewardedVideoAvailabilityChanged(false)
            onAdvertClosed()
            loadAd()
        }
    }

}

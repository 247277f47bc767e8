/*
 * Wraps one rewarded video ad from the imported SDK behind the AdvertApi interface, keeping one
 * active ad plus ads parked per placement id. Calls from the game go through
 * isRewardedVideoAvailable, loadRewardedVideoAd and showRewardedVideo, each of which falls back to
 * loadAd when no loaded, unexpired ad exists. loadAd builds a new ad whose listener updates the
 * shared flags and forwards each SDK event to mHandler. Closing, errors and a resume during
 * playback all reset the state and start a fresh load, so a new ad is requested after every show.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvertv2

import android.os.SystemClock
import android.util.Log
import com.dravitia.advert.AdEventsHandler
import com.dravitia.advert.AdLoadParams
import com.dravitia.advert.AdPlacementInfo
import com.dravitia.advert.AdvertApi
import com.dravitia.advert.AdvertError
import com.dravitia.advert.AvailabilityEvent
import com.dravitia.advert.RewardedPlacementClosedEvent
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import org.cocos2dx.lib.Cocos2dxHelper

object GdtVideoAdvertV2: AdvertApi {
    /**
     * Receiver of all forwarded ad events; every callback checks it for null, so events are
     * dropped until it is set.
     */
    var mHandler: AdEventsHandler? = null
    val TAG = GdtConfigsV2.getTAG()
    // 按广告位缓存的视频广告
    private var rewardVideoAdMap =  mutableMapOf<String?, RewardVideoAD?>()

    /**
     * A false answer also starts a load, so polling this keeps an ad coming.
     */
    override fun isRewardedVideoAvailable(): Boolean {
        val isReady = _isRewardedVideoAvailable()
        if(!isReady){
            loadAd()
        }
        return isReady
    }

    override fun loadRewardedVideoAd(params: AdLoadParams) {
        params.placementId?.run {
            if(!isNullOrEmpty()){
                // On a switch of placement, the current ad is parked under the old id so it can be
                // reused when that id comes back.
                if(GdtConfigsV2.mRewardVideoADPlacementId != this){
                    rewardVideoAdMap[GdtConfigsV2.mRewardVideoADPlacementId] = rewardVideoAD
                    rewardVideoAD = null
                }
                GdtConfigsV2.mRewardVideoADPlacementId = this

                // Restores a parked ad for the new id and empties its map slot, so the same
                // instance is not held in both places.
                if(rewardVideoAD == null && rewardVideoAdMap[GdtConfigsV2.mRewardVideoADPlacementId] != null){
                    // 如果有缓存，直接读取
                    val videoAd = rewardVideoAdMap[GdtConfigsV2.mRewardVideoADPlacementId]
                    rewardVideoAdMap[GdtConfigsV2.mRewardVideoADPlacementId] = null
                    rewardVideoAD = videoAd
                }
            }
        }
        // Runs even when placementId is null or empty, loading for whichever placement was last
        // set.
        loadAd()
    }

    override fun showRewardedVideo(params: AdLoadParams) {
        if(_isRewardedVideoAvailable()){
            // The non-null assertion holds because availability requires rewardVideoAD to be
            // non-null.
            rewardVideoAD!!.showAD()
        }else{
            loadAd()
        }
    }

    override fun setRewardedVideoListener() {
    }

    private var rewardVideoAD: RewardVideoAD? = null
    private var adLoaded = false
    private var videoCached = false
    /**
     * Set by onReward and cleared only when a new load starts, not by resetAdvertState, so the
     * closed event still reports whether this show earned the reward.
     */
    private var isVideoAdRewardable = false
    private var isVideoAdShowing = false ///< 进入广告后，当 resume 的时候，需要重置为播放失败

    private fun loadAd() {
        // Both the app id and the current placement id must be non-empty; otherwise nothing is
        // requested and only an error is logged.
        if (GdtConfigsV2.mAppid == null || GdtConfigsV2.mAppid == "" || GdtConfigsV2.mRewardVideoADPlacementId == null || GdtConfigsV2.mRewardVideoADPlacementId == "") {
            Log.e(TAG, ("placementid is invalid: appid: " + GdtConfigsV2.mAppid) + ", placementid: " + GdtConfigsV2.mRewardVideoADPlacementId)
            return
        }

        if (_isRewardedVideoAvailable()){
            return;
        }

        // A non-null ad that has not loaded yet means a load is in flight; returning here
        // prevents stacking a second request. A loaded ad that expired is replaced below.
        if(rewardVideoAD != null && !adLoaded){
            return;
        }

        isVideoAdRewardable = false

        // Drops any expired ad and its flags before the replacement is created, so a stale
        // adLoaded cannot mark the new ad as ready.
        resetAdvertState()
        rewardVideoAD = RewardVideoAD(
            Cocos2dxHelper.getActivity(), GdtConfigsV2.mAppid, GdtConfigsV2.mRewardVideoADPlacementId, object: RewardVideoADListener {
            override fun onADLoad() {
                Log.i(TAG, "onADLoad")
                adLoaded = true
                // Re-checks expiry rather than reporting true outright, so an ad arriving within a
                // second of expiry is announced as unavailable.
                onRewardedVideoAvailabilityChanged(_isRewardedVideoAvailable())
            }

            override fun onVideoCached() {
                Log.i(TAG, "onVideoCached")
                videoCached = true
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdCached()
                }
            }

            override fun onADShow() {
                Log.i(TAG, "onADShow")
                // Stays true until close or error resets it; onResume uses it to detect a show
                // that ended without onADClose.
                isVideoAdShowing = true
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdOpened()
                }
            }

            override fun onADExpose() {
                Log.i(TAG, "onADExpose")
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdStarted()
                }
            }

            override fun onReward() {
                Log.i(TAG, "onReward")
                isVideoAdRewardable = true
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdRewarded(AdPlacementInfo(GdtConfigsV2.mRewardVideoADPlacementId))
                }
            }

            override fun onADClick() {
                Log.i(TAG, "onADClick")
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdClicked(AdPlacementInfo(GdtConfigsV2.mRewardVideoADPlacementId));
                }
            }

            override fun onVideoComplete() {
                Log.i(TAG, "onVideoComplete")
                if (mHandler != null){
                    mHandler!!.onRewardedVideoAdEnded();
                }
            }

            override fun onADClose() {
                Log.i(TAG, "onADClose")
                resetAdvertState()
                onRewardedVideoAvailabilityChanged(false)
                onAdvertClosed()
                // rewardVideoAD is now null, so loadAd passes its guards and requests a new ad.
                loadAd() ///< 重新 load 广告
            }

            override fun onError(adError: AdError?) {
                Log.i(TAG, "onError: errcode:" + adError?.errorCode + ", errmsg: " + adError?.errorMsg)

                resetAdvertState()
                // Also reached for load failures, since one listener serves both; missing details
                // become an empty message and code -1.
                mHandler?.onRewardedVideoAdShowFailed(AdvertError(adError?.errorMsg ?: "", adError?.errorCode ?: -1))
                loadAd() ///< 重新 load 广告
            }
        })

        // Results arrive later through the listener; until onADLoad sets adLoaded, further loadAd
        // calls return early.
        rewardVideoAD!!.loadAD()
    }

    fun onAdvertClosed() {
        if (mHandler != null){
            mHandler!!.onRewardedVideoAdClosed(RewardedPlacementClosedEvent(isVideoAdRewardable))
        }
    }

    fun onRewardedVideoAvailabilityChanged(isAvailable: Boolean) {
        if (mHandler != null){
            mHandler!!.onRewardedVideoAvailabilityChanged(AvailabilityEvent(isAvailable));
        }
    }

    private fun _isRewardedVideoAvailable(): Boolean {
        if (rewardVideoAD != null && adLoaded) {
            val curTimestamp = SystemClock.elapsedRealtime();
            // Treats the ad as expired one second early: with expireTimestamp 60000 and now 59500,
            // 59500 < 59000 fails, so the ad counts as unavailable.
            if (curTimestamp < rewardVideoAD!!.expireTimestamp - 1 * 1000) { ///< 提前一秒钟判断是否可以展示
                return true
            }
        }
        return false
    }

    private fun resetAdvertState() {
        rewardVideoAD = null
        adLoaded = false
        videoCached = false
        isVideoAdShowing = false
    }

    fun onResume(){
        // Resuming with the flag still set means onADClose never came; the show is reported as
        // closed and a new ad is loaded.
        if (isVideoAdShowing){ ///< 进入广告后 resume 时，重置为播放失败
            resetAdvertState()
            onRewardedVideoAvailabilityChanged(false)
            onAdvertClosed()
            loadAd()
        }
    }
}

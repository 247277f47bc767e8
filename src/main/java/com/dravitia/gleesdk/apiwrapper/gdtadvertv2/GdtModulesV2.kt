/*
 * Adapts the GDT SDK to the AdvertImpl interface. init reads the app and placement ids from
 * manifest meta-data and stores them, with the activity, in GdtConfigsV2, then asks for any
 * missing runtime permissions. init must come before createBanner, which reads those values.
 * setAdverEventsHandler hands one handler to both the banner and rewarded video wrappers. Banner
 * and rewarded video calls are forwarded to GdtBannerAdvertV2 and GdtVideoAdvertV2, while the
 * full-screen video and interstitial members are stubs.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvertv2

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.dravitia.advert.AdEventsHandler
import com.dravitia.advert.AdLoadParams
import com.dravitia.advert.AdvertConfig
import com.dravitia.advert.AdvertImpl
import com.dravitia.advert.BannerVisibility
import com.dravitia.utils.MetaDataReader
import org.cocos2dx.lib.Cocos2dxHelper

object GdtModulesV2  : AdvertImpl {

    private var mHandler: AdEventsHandler? = null
    private val mConfigs: GdtConfigsV2 = GdtConfigsV2

    override fun getTAG(): String {
        return GdtConfigsV2.getTAG()
    }

    override fun init(activity: Activity, config: AdvertConfig?) {
        GdtModulesV2.mConfigs.mActivity = activity
        // A missing meta-data key leaves the id as an empty string rather than null.
        GdtModulesV2.mConfigs.mAppid = MetaDataReader.readString(activity,"SDK_GDT_ADVERT_APPID") ?:"";
        GdtModulesV2.mConfigs.mRewardVideoADPlacementId= MetaDataReader.readString(activity,"SDK_GDT_REWARDED_VIDEO_ADVERT_PLACEMENTID") ?:"";
        GdtModulesV2.mConfigs.mBannderADPlacementId= MetaDataReader.readString(activity,"SDK_GDT_BANNER_ADVERT_PLACEMENTID") ?:"";

        checkAndRequestPermission()
    }

    @TargetApi(23)
    private fun checkAndRequestPermission() {
        // Checks permissions on the Cocos2dx activity, not on the activity passed to init.
        val activity = Cocos2dxHelper.getActivity()
        val lackedPermission = ArrayList<String>()
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // Only permissions not yet granted are requested; when none are lacking, nothing is shown
        // to the user.
        if (lackedPermission.size == 0) {
            Log.d(GdtModulesV2.getTAG(), "all permission fetched")
        } else {
            // 请求所缺少的权限
            val requestPermissions = lackedPermission.toTypedArray()
            // 1024 is the request code; onRequestPermissionsResult below is empty, so the outcome
            // is not acted on here.
            activity.requestPermissions(requestPermissions, 1024)
        }
    }

    override fun onCreate() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onPause() {
    }

    /**
     * This is the only lifecycle hook with behaviour: it forwards resume to the rewarded video
     * wrapper.
     */
    override fun onResume() {
        GdtVideoAdvertV2.onResume()
    }

    override fun onDestroy() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
    }

    /**
     * Banner events reach the game only after this call, since GdtBannerAdvertV2 drops callbacks
     * while its handler is null.
     */
    override fun setAdverEventsHandler(handler: AdEventsHandler) {
        mHandler=handler;
        GdtVideoAdvertV2.mHandler=mHandler;
        GdtBannerAdvertV2.mHandler=mHandler;
    }

    fun validateIntegration() {

    }

    /**
     * Rewarded video calls delegate to GdtVideoAdvertV2 with the same arguments.
     */
    override fun isRewardedVideoAvailable(): Boolean {
        return GdtVideoAdvertV2.isRewardedVideoAvailable()
    }

    override fun loadRewardedVideoAd(params: AdLoadParams) {
        return GdtVideoAdvertV2.loadRewardedVideoAd(params);
    }

    override fun setRewardedVideoListener() {
        GdtVideoAdvertV2.setRewardedVideoListener()
    }

    override fun showRewardedVideo(params: AdLoadParams) {
        GdtVideoAdvertV2.showRewardedVideo(params);
    }

    /**
     * The availability checks here always return false, and the load, listener and show methods do
     * nothing, so callers never get full-screen or interstitial ads from this module.
     */
    fun isFullScreenVideoAvailable(): Boolean {
        return false;
    }

    fun loadFullScreenVideoAd(params: AdLoadParams) {

    }

    fun setFullScreenVideoListener() {

    }

    fun showFullScreenVideo(params: AdLoadParams) {

    }

    fun isInterstitialReady(): Boolean {
        return false;
    }

    fun loadInterstitial(params: AdLoadParams) {

    }

    fun setInterstitialListener() {

    }

    fun showInterstitial(params: AdLoadParams) {

    }

    /**
     * createBanner through setRefresh forward unchanged to GdtBannerAdvertV2, whose loadBanner
     * ignores params and only logs a warning if no view exists yet.
     */
    override fun createBanner(params: JSONObject) {
        GdtBannerAdvertV2.createBanner(params)
    }

    override fun destroyBanner() {
        GdtBannerAdvertV2.destroyBanner()

    }

    override fun loadBanner(params: AdLoadParams) {
        GdtBannerAdvertV2.loadBanner(params)
    }

    override fun setBannerAdvertVisibility(params: BannerVisibility) {
        GdtBannerAdvertV2.setBannerAdvertVisibility(params)
    }

    override fun setBannerListener() {
        GdtBannerAdvertV2.setBannerListener()
    }

    override fun setBannerStyle(style: JSONObject?) {
        GdtBannerAdvertV2.setBannerStyle(style)
    }

    override fun setRefresh(params: AdvertConfig) {
        GdtBannerAdvertV2.setRefresh(params)
    }

    /**
     * shouldTrackNetworkState and setAdaptersDebug accept a config and do nothing here.
     */
    fun shouldTrackNetworkState(config: AdvertConfig) {


    }

    fun setAdaptersDebug(config: AdvertConfig) {

    }
}

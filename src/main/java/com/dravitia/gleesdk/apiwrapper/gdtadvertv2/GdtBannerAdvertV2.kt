/*
 * Wraps one GDT unified banner view behind BannerAdvertModule, reading the activity, app id and
 * banner placement id from GdtConfigsV2. createBanner must run first: it builds the view, applies
 * an optional style to the shared layout params and adds the view to the activity content.
 * loadBanner, setRefresh and setBannerStyle do nothing until then. SDK listener callbacks are
 * forwarded one to one to mHandler, and destroyBanner removes and clears the view so the cycle can
 * start again.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvertv2

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.dravitia.advert.AdEventsHandler
import com.dravitia.advert.AdLoadParams
import com.dravitia.advert.AdvertConfig
import com.dravitia.advert.AdvertError
import com.dravitia.advert.BannerAdvertModule
import com.dravitia.advert.BannerVisibility
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import java.lang.reflect.Method

object GdtBannerAdvertV2: BannerAdvertModule {

    /**
     * Assigned by GdtModulesV2.setAdverEventsHandler; while it is null, every SDK callback is
     * dropped by the safe calls.
     */
    var  mHandler :AdEventsHandler?= null
    private var banner: UnifiedBannerView? = null
    /**
     * One params instance serves every banner: _setBannerStyle mutates it and createBanner passes
     * it to addContentView, so a style set before creation decides where the view is placed.
     */
    private var bannerLayoutParamas : FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
    )

    override fun setBannerStyle(style: JSONObject?) {
        if (banner != null && style != null) {
            _setBannerStyle(style)
        }
    }

    override fun setRefresh(params: AdvertConfig) {
        if (banner != null) {
            // Falls back to 30000 when the config leaves the interval null.
            val refreshInterval = params.refreshInterval ?: 30000
            // setRefresh is looked up at runtime
            val method: Method? = banner!!.javaClass.getMethod("setRefresh", Int::class.javaPrimitiveType)
            method?.invoke(banner!!, refreshInterval)
        }
    }

    fun createBanner(json : JSONObject) {
        val activity = GdtConfigsV2.mActivity
        // Repeated calls keep the first view; destroyBanner must run before a new one is built.
        if (banner == null) {
            banner = UnifiedBannerView(activity, GdtConfigsV2.mAppid, GdtConfigsV2.mBannderADPlacementId, object : UnifiedBannerADListener {
                override fun onADCloseOverlay() {
                    mHandler?.onBannerAdCloseOverlay()
                }

                override fun onADExposure() {
                    mHandler?.onBannerAdScreenPresented()
                }

                override fun onADClosed() {
                    mHandler?.onBannerAdScreenDismissed()
                }

                override fun onADLeftApplication() {
                    mHandler?.onBannerAdLeftApplication()
                }

                override fun onADOpenOverlay() {
                    mHandler?.onBannerAdOpenOverlay()
                }

                override fun onNoAD(e: AdError?) {
                    // A null error becomes an empty message and code 0.
                    mHandler?.onBannerAdLoadFailed(AdvertError(
                            e?.errorMsg?:"", e?.errorCode?:0, null, e?.toString()?:""
                    ))
                }

                override fun onADReceive() {
                    mHandler?.onBannerAdLoaded()
                }

                override fun onADClicked() {
                    mHandler?.onBannerAdClicked()
                }
            });
            // The style is applied before addContentView so the first layout already uses its
            // gravity and margin.
            if (json.containsKey("style")){
                val jsonObject = json.getJSONObject("style")
                _setBannerStyle(jsonObject)
            }

            activity?.addContentView(banner, bannerLayoutParamas)
        }
    }


    override fun loadBanner(params: AdLoadParams) {
        if (banner!=null){
            banner!!.loadAD()
        }else{
            Log.w("ironsrc", "ironsrc:BannerAd not create yet")
        }
    }

    override fun setBannerAdvertVisibility(params: BannerVisibility) {
        if (params.visible){
            banner?.setVisibility(View.VISIBLE)
        }else{
            // INVISIBLE hides the banner but keeps its layout space, unlike GONE.
            banner?.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Events flow through the listener set at creation, so there is nothing to set here.
     */
    override fun setBannerListener() {
    }

    override fun destroyBanner() {
        // Clears the field and takes the view off the layout before destroying, so a later
        // createBanner builds and adds a fresh view.
        val b = banner
        if (b != null) {
            banner = null
            (b.parent as? ViewGroup)?.removeView(b)
            b.destroy()
        }
    }

    private fun _setBannerStyle(style: JSONObject) {
        // fastjson's getIntValue yields 0 for a missing key, so no "y" means a zero bottom margin.
        // For example, y=50 pins the banner 50 pixels above the bottom edge.
        val y = style.getIntValue("y")
        val top = style.getIntValue("top")
        bannerLayoutParamas.gravity = Gravity.BOTTOM
        bannerLayoutParamas.bottomMargin = y
    }
}

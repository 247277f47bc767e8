/*
 * Holds the banner state that all the banner actions share and maps bridge action names to those
 * actions. The banner field is set by create and cleared by destroy, and the other actions check
 * it; setBannerStyle changes the layout params in place.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.view.Gravity
import android.widget.FrameLayout

import com.alibaba.fastjson.JSONObject
import com.qq.e.ads.banner2.UnifiedBannerView

import org.cocos2dx.lib.GleeBridge

/*
    banner 广告
 */
object GdtBannerAdvert{
    var banner: UnifiedBannerView? = null
    /**
     * Starts at full width and content height, and create uses this same object when it adds the
     * view.
     */
    var  bannerLayoutParamas = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)

    internal fun setBannerStyle(obj: JSONObject) {
        val params = bannerLayoutParamas
        // A missing y reads as 0, which gives a banner pinned to the bottom with no margin.
        var yAxis = obj.getIntValue("y")
        var top = obj.getIntValue("top")
        params.gravity = Gravity.BOTTOM
        params.bottomMargin = yAxis
    }

    /**
     * Must run before the game sends any of these action names.
     */
    fun registerActions(){
        GleeBridge.registerAction("ironsrc:IronSource.createBanner", CreateBannerAction.ACTION)
        GleeBridge.registerAction("ironsrc:banner.setBannerStyle", SetBannerStyleAction.ACTION)
        GleeBridge.registerAction("ironsrc:banner.setBannerListener", SetBannerListenerAction.ACTION)
        GleeBridge.registerAction("ironsrc:banner.setRefresh", SetRefreshAction.ACTION)
        GleeBridge.registerAction("ironsrc:banner.setVisibility", SetVisibilityAction.ACTION)
        GleeBridge.registerAction("ironsrc:IronSource.loadBanner", LoadBannerAction.ACTION)
        GleeBridge.registerAction("ironsrc:IronSource.destroyBanner", DestroyBannerAction.ACTION)
    }
}

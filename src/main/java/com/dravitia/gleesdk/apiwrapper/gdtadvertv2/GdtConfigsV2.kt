/*
 * Holds the shared GDT settings that GdtModulesV2.init fills and the banner and video wrappers
 * read.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvertv2

import android.app.Activity

object GdtConfigsV2  {
     private var TAG:String="GDTAdvert";
    fun getTAG():String{
        return TAG;
    }
    var mAppid = ""
    var mRewardVideoADPlacementId = ""
    var mBannderADPlacementId = ""
    var mActivity: Activity? = null
}

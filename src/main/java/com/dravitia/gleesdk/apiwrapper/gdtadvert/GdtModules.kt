/*
 * Connects engine bridge calls to this package's ad handlers and holds the shared log tag and
 * on/off switch. registerActions adds four action names plus the video and banner actions, but
 * only when enabled is already true. checkAndRequestPermission runs from the init action on the UI
 * thread and asks, in one request, for whichever of three permissions are not yet granted.
 * onResume only passes the resume event on to the video ad.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.util.Log
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridge

object GdtModules {
    var TAG = "GDTAdvert"
        private set
    var enabled = false

    /**
     * Property initializers run before this block, so the literal value is always replaced and
     * every log line uses GdtConfig.TAG.
     */
    init {
        TAG = GdtConfig.TAG
    }

    /**
     * Returns without registering anything while enabled is false, so enabled must be set true
     * before this runs; calling it later does not add the actions.
     */
    fun registerActions() {
        if (!enabled) {
            return
        }
        GleeBridge.registerAction("ironsrc:IronSource.init", IronSourceInitAction)
        GleeBridge.registerAction(
            "ironsrc:IronSource.shouldTrackNetworkState",
            ShouldTrackNetworkStateAction
        )
        GleeBridge.registerAction("ironsrc:IronSource.setAdaptersDebug", SetAdaptersDebugAction)
        GleeBridge.registerAction(
            "ironsrc:IntegrationHelper.validateIntegration",
            ValidateIntegrationAction
        )
        GdtVideoAdvert.registerActions()
        GdtBannerAdvert.registerActions()
    }

    /**
     * Activity.checkSelfPermission and requestPermissions exist from API 23, which this annotation
     * declares for lint.
     */
    @TargetApi(23)
    internal fun checkAndRequestPermission() {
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

        // An empty list means all three are granted, so no dialog is shown.
        if (lackedPermission.size == 0) {
            Log.d(TAG, "all permission fetched")
        } else {
            // 请求所缺少的权限
            val requestPermissions = lackedPermission.toTypedArray()
            // The request is asynchronous; the user's answer comes back through the activity's
            // permission result callback with request code 1024.
            activity.requestPermissions(requestPermissions, 1024)
        }

    }

    fun onResume() {
        GdtVideoAdvert.onResume()
    }
}

/*
 * Answers the integration-validation bridge call with an empty-string callback from the UI thread.
 * The json is left unread, and no check is performed.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridgeAction
import org.cocos2dx.lib.GleeBridgeCallback

object ValidateIntegrationAction : GleeBridgeAction {
    override fun logic(json: String, callback: GleeBridgeCallback) {
        Cocos2dxHelper.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                BridgeAPI.doCallback(callback, "")
            }
        })
    }
}

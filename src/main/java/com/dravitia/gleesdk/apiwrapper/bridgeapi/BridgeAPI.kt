package com.dravitia.gleesdk.apiwrapper.bridgeapi

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dravitia.utils.MetaDataReader
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridge
import org.cocos2dx.lib.GleeBridgeCallback

/**
 * Kotlin side of GleeBridge: actions take the message as a JSON object and answer with one.
 */
object BridgeAPI {

    /**
     * An empty message reads as an empty object.
     */
    fun registerAction(name: String, action: (JSONObject, (JSONObject) -> Unit) -> Unit) {
        GleeBridge.registerAction(name) { message, callback ->
            val config = JSON.parseObject(message) ?: JSONObject()
            // The reply object is sent as JSON text, which GleeBridge then quotes again as a
            // string literal.
            action(config) { response -> doCallback(callback, response.toJSONString()) }
        }
    }

    fun doCallback(callback: GleeBridgeCallback, response: String) {
        callback.onCallback(response)
    }

    fun emit(event: String, data: String) {
        GleeBridge.emit(event, data)
    }

    fun getMetaValue(key: String): String? {
        // Reads through Cocos2dxHelper's activity; a missing key gives null.
        return MetaDataReader.readString(Cocos2dxHelper.getActivity(), key)
    }

    fun getMetaValueAsInt(key: String): Int {
        // A missing or non-integer value gives 0, so "12.5" gives 0.
        return getMetaValue(key)?.toIntOrNull() ?: 0
    }
}

/*
 * Channels live in a name-keyed map filled by registerPay; pay looks them up, and onPayResult
 * reports back.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

/**
 * Routes a payment to the channel registered under its name and reports the result to the script.
 */
object PayWrapper {
    private val mPays = mutableMapOf<String, PayInterface>()

    fun registerPay(name: String, pay: PayInterface) {
        // Registering a name again replaces the earlier channel.
        mPays[name] = pay
    }

    fun pay(name: String, data: JSONObject) {
        val pay = mPays[name]
        if (pay == null) {
            Log.e("paywrapper", "no pay channel: $name")
            // An unknown name is only logged, and no result reaches the script.
            return
        }
        pay.pay(data)
    }

    fun onPayResult(isSuccess: Boolean) {
        // WechatPay's callback runs first. The script then gets an event whose data is
        // {"method":"onPayResult","params":{"isSuccess":true}} on success.
        WechatPay.mPayResultCallback?.let { it(isSuccess) }

        val cbData = JSONObject()
        cbData["method"] = "onPayResult"
        val params = JSONObject()
        params["isSuccess"] = isSuccess
        cbData["params"] = params
        BridgeAPI.emit("paywrapper:onPayResult", cbData.toJSONString())
    }
}

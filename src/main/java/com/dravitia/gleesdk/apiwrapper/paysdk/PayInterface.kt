/*
 * Defines the single entry point a payment provider implements, taking the order as a JSON object.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk

import com.alibaba.fastjson.JSONObject

interface PayInterface {
    fun pay(data: JSONObject)
}

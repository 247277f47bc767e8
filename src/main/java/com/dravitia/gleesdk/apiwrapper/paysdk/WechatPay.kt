/*
 * Connects the game to WeChat payments by turning order fields from a JSON object into a PayReq
 * sent through the WeChat SDK handle. registerActions must run first: it calls init, which sets
 * the app id and handle and registers this object with PayWrapper, then adds a pay-request bridge
 * action and two stubs. Each payment stores one-shot callbacks. onPaySuccess, onPayFailed and
 * onResume feed the start callback a response with code, data.responseCode and message, while
 * onResp reports the final outcome to PayWrapper.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.dravitia.core.PayErrorCode
import com.dravitia.gleesdk.AppsFlyerSDK
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.dravitia.gleesdk.apiwrapper.login.WechatLogin
import com.dravitia.gleesdk.utils.ServiceUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.cocos2dx.lib.Cocos2dxHelper

object WechatPay: PayInterface {
    var TAG: String = "WechatPay"
    var enabled: Boolean = false
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException, and the
     * same holds for mMsgApi.
     */
    lateinit var mAppId: String

    lateinit var mMsgApi: IWXAPI
    /**
     * One-shot purchase logger set per payment; it clears itself before logging to AppsFlyer, so
     * it logs at most once for each time it is set.
     */
    var mPayResultCallback: ((isSuccess: Boolean) -> Unit)? = null
    /**
     * One-shot receiver of the start response; the report methods deliver to it only while it is
     * set, and it clears itself, so only the first report per payment gets through.
     */
    var mPayStartCallback: ((response: JSONObject, isSuccess: Boolean) -> Unit)? = null

    fun init() {
        val activity = Cocos2dxHelper.getActivity()

        // The !! throws if the metadata is missing; an empty id is only logged, and setup carries
        // on with it.
        mAppId = BridgeAPI.getMetaValue("WECHAT_PAY_APPID")!!
        if (mAppId != null) {
            if (mAppId == "") {
                Log.e(TAG, "获取微信充值appid失败")
            }
        } else {
            Log.e(TAG, "获取微信充值appid失败")
        }
        // The handle is created without an app id and is bound to mAppId by registerApp just
        // after.
        mMsgApi = WXAPIFactory.createWXAPI(activity, null)

        mMsgApi.registerApp(mAppId)

        // Registering under the key WechatPay is how PayWrapper reaches this object's pay.
        PayWrapper.registerPay("WechatPay", this)
    }

    override fun pay(data: JSONObject) {
        // Missing strings fall back to an empty string, and missing numbers come back as 0 from
        // fastjson's Value getters.
        var productId: String = data.getString("sku") ?: ""
        var revenue: Double = data.getDoubleValue("price")
        var quantity: Int = data.getIntValue("count")
        var currency: String? = data.getString("currency") ?: ""
        var partnerId: String = data.getString("partnerId") ?: ""
        var prepayId: String = data.getString("prepayId") ?: ""
        var packageValue: String? = data.getString("packageValue") ?: ""
        var nonceStr: String? = data.getString("nonceStr") ?: ""
        var timeStamp: String? = data.getString("timestamp") ?: ""
        var sign: String? = data.getString("paySign") ?: ""

        val request = PayReq()
        request.appId = mAppId
        request.partnerId = partnerId
        request.prepayId = prepayId
        request.nonceStr = nonceStr
        request.timeStamp = timeStamp
        request.packageValue = packageValue
        request.sign = sign

        // The request is sent before the installation and argument checks below, and both
        // callbacks are assigned after it.
        mMsgApi.sendReq(request)

        mPayResultCallback = fun (isSuccess: Boolean) {
            mPayResultCallback = null
            AppsFlyerSDK.logPurchased(productId, revenue, revenue, quantity, currency, "wechatpay", isSuccess)
        }

        // In this path the start callback only clears itself; outcomes reach the caller through
        // PayWrapper.onPayResult instead.
        mPayStartCallback = fun (response: JSONObject, isSuccess: Boolean) {
            mPayStartCallback = null
        }

        // Each failure branch reports through onPayFailed and also tells PayWrapper the payment
        // failed; the toast appears only if the login handle also sees WeChat as missing.
        if (!mMsgApi.isWXAppInstalled) {
            onPayFailed(666667, PayErrorCode.DEPENDENCE_APP_NOT_INSTALLED, "微信未安装")
            PayWrapper.onPayResult(false)

            if (!WechatLogin.sWXapi.isWXAppInstalled) {
                val toast = Toast.makeText(Cocos2dxHelper.getActivity(), "请先登录微信客户端~", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        } else if (!request.checkArgs()) {
            onPayFailed(666668, PayErrorCode.INVALID_PARAMS, "无效的支付参数")
            PayWrapper.onPayResult(false)

            val toast = Toast.makeText(Cocos2dxHelper.getActivity(), "无效的支付参数", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * Final outcome from WeChat: errCode 0 counts as success and any other value as failure, and
     * the alert is shown only in debug builds.
     */
    fun onResp(errCode: Int, data: String) {
        if (errCode == 0) {
            PayWrapper.onPayResult(true)
        } else {
            PayWrapper.onPayResult(false)
            val activity: Activity = Cocos2dxHelper.getActivity()
            if (ServiceUtils.isApkInDebug(activity)) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(Cocos2dxHelper.getActivity())
                builder.setTitle("提示")

                builder.setMessage("支付失败")
                builder.show()
            }
        }
    }

    /**
     * Example: onPaySuccess(0, data) yields code PAY_SUCCESS.ordinal and data.responseCode 0; the
     * data argument is not used.
     */
    fun onPaySuccess(resp: Int, data: String) {
        val response = JSONObject()
        response["code"] = PayErrorCode.PAY_SUCCESS.ordinal
        val responseData = JSONObject()
        responseData["responseCode"] = resp
        response["data"] = responseData
        response["message"] = "调起微信支付成功"

        this.mPayStartCallback?.let { it(response, true) }
    }

    /**
     * Example: onPayFailed(666668, INVALID_PARAMS, msg) gives code INVALID_PARAMS.ordinal,
     * data.responseCode 666668 and message msg.
     */
    fun onPayFailed(resp: Int, errCode: PayErrorCode, errMsg: String) {
        val response = JSONObject()
        response["code"] = errCode.ordinal
        val data = JSONObject()
        data["responseCode"] = resp
        response["data"] = data
        response["message"] = errMsg

        this.mPayStartCallback?.let { it(response, false) }
    }

    /**
     * Returning to the app reports an unknown result, but this does nothing if the start callback
     * was already consumed; exceptions thrown by the callback are logged, not passed on.
     */
    fun onResume() {
        try {
            this.onPayFailed(666669, PayErrorCode.PAY_RESULT_UNKNOWN, "微信充值后台切回，实际充值结果未知")
        } catch (err: Exception) {
            Log.e(TAG, "原生充值回调失败", err)
        }
    }

    fun registerActions() {
        // init runs first so mAppId and mMsgApi are set before any handler reads them.
        this.init()

        // Follows the same flow as pay, except that the start callback forwards its response to
        // the bridge caller and the failure branches do not call PayWrapper.onPayResult.
        BridgeAPI.registerAction("paywrapper:requestPay") { data: JSONObject, callback: (response: JSONObject) -> Unit ->
            var productId: String = data.getString("sku") ?: ""
            var revenue: Double = data.getDoubleValue("price")
            var quantity: Int = data.getIntValue("count")
            var currency: String? = data.getString("currency") ?: ""
            var partnerId: String = data.getString("partnerId") ?: ""
            var prepayId: String = data.getString("prepayId") ?: ""
            var packageValue: String? = data.getString("packageValue") ?: ""
            var nonceStr: String? = data.getString("nonceStr") ?: ""
            var timeStamp: String? = data.getString("timestamp") ?: ""
            var sign: String? = data.getString("paySign") ?: ""

            // Logged on a thread of its own, so the payment starts without waiting for it
            Thread(Runnable {
                try {
                    // Exceptions from the logging call are caught here, so they never escape the
                    // background thread.
                    AppsFlyerSDK.logRequestPay(productId, revenue, quantity, currency)
                } catch (e: Exception) {
                    Log.e("paywrapper", "统计支付日志异常")
                }
            }).start()

            val request = PayReq()
            request.appId = mAppId
            request.partnerId = partnerId
            request.prepayId = prepayId
            request.nonceStr = nonceStr
            request.timeStamp = timeStamp
            request.packageValue = packageValue
            request.sign = sign

            mMsgApi.sendReq(request)

            mPayResultCallback = fun (isSuccess: Boolean) {
                mPayResultCallback = null
                AppsFlyerSDK.logPurchased(productId, revenue, revenue, quantity, currency, "wechatpay", isSuccess)
            }

            // The bridge callback fires once: at once on a failure branch below, or later through
            // onPaySuccess, onPayFailed or onResume.
            mPayStartCallback = fun (response: JSONObject, isSuccess: Boolean) {
                mPayStartCallback = null
                callback(response)
            }

            if (!mMsgApi.isWXAppInstalled) {
                onPayFailed(666667, PayErrorCode.DEPENDENCE_APP_NOT_INSTALLED, "微信未安装")

                if (!WechatLogin.sWXapi.isWXAppInstalled) {
                    val toast = Toast.makeText(Cocos2dxHelper.getActivity(), "请先登录微信客户端~", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            } else if (!request.checkArgs()) {
                onPayFailed(666668, PayErrorCode.INVALID_PARAMS, "无效的支付参数")

                val toast = Toast.makeText(Cocos2dxHelper.getActivity(), "无效的支付参数", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }

        // Both remaining actions reply at once with an empty JSON object.
        BridgeAPI.registerAction("paywrapper:consumePurchase") { data: JSONObject, callback: (response: JSONObject) -> Unit ->
            callback(JSONObject())
        }

        BridgeAPI.registerAction("paywrapper:queryItemInfo") { data: JSONObject, callback: (response: JSONObject) -> Unit ->
            callback(JSONObject())
        }
    }
}

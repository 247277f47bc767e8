/*
 * Shares one IWXAPI, created on first use from Cocos2dxHelper's current activity with a null app
 * id.
 */
package com.dravitia.gleesdk.apiwrapper.login

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.cocos2dx.lib.Cocos2dxHelper

object WechatLogin {
    val sWXapi: IWXAPI by lazy { WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), null) }
}

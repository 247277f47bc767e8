/*
 * Passes its three values straight to AdLoadParams, defaulting autoLoad to false and extra to an
 * empty JSONObject.
 */
package com.dravitia.gleesdk.apiwrapper.multiadverts

import com.alibaba.fastjson.JSONObject
import com.dravitia.advert.AdLoadParams

class GleeAdvertLoadParamsA(
    placementId: String?,
    autoLoad: Boolean = false,
    extra: JSONObject = JSONObject(),
) : AdLoadParams(placementId, autoLoad, extra)

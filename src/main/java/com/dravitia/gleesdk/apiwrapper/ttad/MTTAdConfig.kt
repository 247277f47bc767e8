/*
 * Singleton holding two mutable string settings that any code in the process can read or reassign.
 */
package com.dravitia.gleesdk.apiwrapper.ttad

object MTTAdConfig {
    var appid: String = ""
    var bannderADPlacementId: String = ""
}

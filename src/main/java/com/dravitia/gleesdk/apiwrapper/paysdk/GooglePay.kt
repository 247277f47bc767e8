/*
 * Declares an empty singleton object with no members or state.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk

object GooglePay

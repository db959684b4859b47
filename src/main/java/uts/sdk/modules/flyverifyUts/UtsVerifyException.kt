/*
 * Error sent to script callbacks: code is the VerifyException code and message its toString text.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsVerifyException(
    @JsonNotNull
    open var code: Number,
    @JsonNotNull
    open var message: String
  ) : UTSObject()

/*
 * Verification result for script: channel holds the SDK operator, optoken the SDK opToken, token
 * the SDK token.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsVerifyResult(
    @JsonNotNull
    open var channel: String,
    @JsonNotNull
    open var securityPhone: String,
    @JsonNotNull
    open var optoken: String,
    @JsonNotNull
    open var token: String
  ) : UTSObject()

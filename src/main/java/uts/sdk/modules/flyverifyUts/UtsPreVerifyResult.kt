/*
 * Pre-verification data sent to script: channel holds the SDK operator, plus securityPhone and the
 * uiElement slogan and privacy text; every field is JsonNotNull.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsPreVerifyResult(
  @JsonNotNull
  open var channel: String,
  @JsonNotNull
  open var securityPhone: String,
  @JsonNotNull
  open var slogan: String,
  @JsonNotNull
  open var privacyName: String,
  @JsonNotNull
  open var privacyUrl: String
) : UTSObject()

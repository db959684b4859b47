// Stand-in for the carrier one-tap sign-in SDK's result objects.
package cn.fly.verify.pure.entity

data class UiElement(val slogan: String, val privacyName: String, val privacyUrl: String)

data class PreVerifyResult(val operator: String, val securityPhone: String, val uiElement: UiElement)

data class VerifyResult(val operator: String, val securityPhone: String, val opToken: String, val token: String)

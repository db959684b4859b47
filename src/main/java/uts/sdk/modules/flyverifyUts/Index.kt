/*
 * Exposes the Android identity-verification SDK to UTS script code: function values wrap the SDK
 * calls, and each ByJs function forwards to one of them. preVerify and verify each pass the SDK an
 * OperationCallbackAdapter whose lambdas turn the SDK result or VerifyException into UTS objects
 * for the caller's callback. The ByJs variants wrap the script's JSON callback object in a
 * UtsPreVerifyCallback or UtsVerifyCallback, so data flows from the SDK to the adapter, then the
 * Uts callback, then the script callback.
 */
package uts.sdk.modules.flyverifyUts

import cn.fly.FlySDK
import cn.fly.verify.FlyVerify
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.pure.entity.PreVerifyResult
import cn.fly.verify.pure.entity.VerifyResult
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

val initCSDK: (appKey: String,appSecret: String) -> Unit = fun(appKey, appSecret) {
    // The SDK is initialised with the application context from UTSAndroid rather than an activity.
    FlySDK.init(UTSAndroid.getAppContext(), appKey, appSecret)
}

val submitGrant: (result: Boolean) -> Unit = fun(result) {
    FlyVerify.submitPolicyGrantResult(result)
}

val getHarmonyFingerprint: () -> String = fun(): String {
    return "";
}

val preVerify: (callback: UtsPreVerifyCallback) -> Unit = fun(callback) {
    // The SDK operator becomes channel, slogan and privacy name and URL come from the result's
    // uiElement, and a failure sends the numeric code with the exception's toString text.
    FlyVerify.preVerify(OperationCallbackAdapter<PreVerifyResult>(
        onComplete = { result ->
            console.log("android preVerify success:" + result)
            callback.onComplete.invoke(UtsPreVerifyResult(result.operator, result.securityPhone, result.uiElement.slogan, result.uiElement.privacyName, result.uiElement.privacyUrl));
        },
        onFailure = { e: VerifyException ->
            console.log("android preVerify failure:" + e)
            callback.onFailure.invoke(UtsVerifyException(e.getCode(), e.toString()))
        }))
}

val verify: (callback: UtsVerifyCallback) -> Unit = fun(callback) {
    // opToken is copied into optoken; unlike preVerify, neither path logs anything.
    FlyVerify.verify(OperationCallbackAdapter<VerifyResult>(
        onComplete = { result ->
            callback.onComplete.invoke(UtsVerifyResult(result.operator, result.securityPhone, result.opToken, result.token))
        },
        onFailure = { e: VerifyException ->
            callback.onFailure.invoke(UtsVerifyException(e.getCode(), e.toString()))
        }))
}

fun initCSDKByJs(appKey: String, appSecret: String) {
    initCSDK(appKey, appSecret)
}

fun submitGrantByJs(granted: Boolean) {
    submitGrant(granted)
}

fun getHarmonyFingerprintByJs(): String {
    return getHarmonyFingerprint()
}

fun preVerifyByJs(callback: UtsPreVerifyCallbackJSONObject) {
    // Each lambda only relays the typed object to the matching UTSCallback field of the script's
    // object.
    preVerify(UtsPreVerifyCallback(
        onComplete = { result: UtsPreVerifyResult ->
            callback.onComplete.invoke(result)
        },
        onFailure = { e: UtsVerifyException ->
            callback.onFailure.invoke(e)
        }))
}

fun verifyByJs(callback: UtsVerifyCallbackJSONObject) {
    verify(UtsVerifyCallback(
        onComplete = { result: UtsVerifyResult ->
            callback.onComplete.invoke(result)
        },
        onFailure = { e: UtsVerifyException ->
            callback.onFailure.invoke(e)
        }))
}

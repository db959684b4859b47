/*
 * Calls the ByJs functions in a host's order: init, pre-verify before and after the privacy grant,
 * then verify. The phone and operator are given as system properties, and each callback object
 * prints whatever reaches its onComplete or onFailure.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.UTSCallback

/**
 * Example: does the JS host's part. It calls the ByJs functions with callback objects that print
 * what they receive, once before the privacy grant and once after it.
 */
fun main() {
    System.setProperty("flyverify.phone", "13812345678")
    System.setProperty("flyverify.operator", "CMCC")
    val printing = UTSCallback { result -> println("JS callback received: $result") }
    val preVerifyCallback = UtsPreVerifyCallbackJSONObject().apply { onComplete = printing; onFailure = printing }
    val verifyCallback = UtsVerifyCallbackJSONObject().apply { onComplete = printing; onFailure = printing }

    initCSDKByJs("exampleAppKey", "exampleAppSecret")
    preVerifyByJs(preVerifyCallback)
    submitGrantByJs(true)
    preVerifyByJs(preVerifyCallback)
    verifyByJs(verifyCallback)
    println("getHarmonyFingerprintByJs: \"" + getHarmonyFingerprintByJs() + "\"")
}

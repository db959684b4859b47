/*
 * Holds the two Kotlin lambdas that preVerify reports to; init assigns the constructor arguments,
 * so both lateinit fields are set before any use.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.UTSObject

open class UtsPreVerifyCallback(
    onComplete: (result: UtsPreVerifyResult) -> Unit,
    onFailure: (e: UtsVerifyException) -> Unit
) : UTSObject() {
    open lateinit var onComplete: (result: UtsPreVerifyResult) -> Unit;
    open lateinit var onFailure: (e: UtsVerifyException) -> Unit;
    init {
        this.onComplete = onComplete
        this.onFailure = onFailure
    }
}

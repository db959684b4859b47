/*
 * Holds the two Kotlin lambdas that verify reports to; init assigns the constructor arguments, so
 * both lateinit fields are set before any use.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.UTSObject

open class UtsVerifyCallback(
    onComplete: (result: UtsVerifyResult) -> Unit,
    onFailure: (e: UtsVerifyException) -> Unit
) : UTSObject() {
    open lateinit var onComplete: (result: UtsVerifyResult) -> Unit;
    open lateinit var onFailure: (e: UtsVerifyException) -> Unit;
    init {
        this.onComplete = onComplete
        this.onFailure = onFailure
    }
}

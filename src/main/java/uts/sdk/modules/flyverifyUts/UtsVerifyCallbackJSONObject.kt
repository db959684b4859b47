/*
 * Script-side callback object for verifyByJs, whose UTSCallback fields receive the result or the
 * exception.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UtsVerifyCallbackJSONObject : UTSJSONObject() {
    open lateinit var onComplete: UTSCallback
    open lateinit var onFailure: UTSCallback
}

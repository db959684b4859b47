/*
 * Script-side callback object for preVerifyByJs, whose UTSCallback fields receive the result or
 * the exception.
 */
package uts.sdk.modules.flyverifyUts

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UtsPreVerifyCallbackJSONObject : UTSJSONObject() {
    open lateinit var onComplete: UTSCallback
    open lateinit var onFailure: UTSCallback
}

/*
 * Adapts the SDK's abstract OperationCallback to two lambdas, so Index.kt can pass closures; each
 * override just invokes the matching stored lambda with the value the SDK delivers.
 */
package uts.sdk.modules.flyverifyUts

import cn.fly.verify.common.callback.OperationCallback
import cn.fly.verify.common.exception.VerifyException

open class OperationCallbackAdapter<T>(
    onComplete: (result: T) -> Unit,
    onFailure: (e: VerifyException) -> Unit
) : OperationCallback<T>() {
    private var _onComplete: (result: T) -> Unit = onComplete
    private var _onFailure: (e: VerifyException) -> Unit = onFailure

    override fun onComplete(data: T) {
        _onComplete.invoke(data)
    }
    
    override fun onFailure(e: VerifyException) {
        _onFailure.invoke(e)
    }
}

// Stand-in for the carrier one-tap sign-in SDK's result callback.
package cn.fly.verify.common.callback

import cn.fly.verify.common.exception.VerifyException

abstract class OperationCallback<T> {
    abstract fun onComplete(data: T)

    abstract fun onFailure(e: VerifyException)
}

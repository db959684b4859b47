// Stand-in for the carrier one-tap sign-in SDK: no network work. It answers from what it is given:
// FlySDK.init's app key, the policy grant, and the device's number and operator, read from the
// system properties flyverify.phone and flyverify.operator.
package cn.fly.verify

import cn.fly.FlySDK
import cn.fly.verify.common.callback.OperationCallback
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.pure.entity.PreVerifyResult
import cn.fly.verify.pure.entity.UiElement
import cn.fly.verify.pure.entity.VerifyResult
import java.util.UUID

object FlyVerify {
    const val NOT_INITIALIZED = 6001
    const val POLICY_NOT_GRANTED = 6002
    const val NO_PHONE_NUMBER = 6003

    private var policyGranted = false

    fun submitPolicyGrantResult(granted: Boolean) {
        policyGranted = granted
    }

    fun preVerify(callback: OperationCallback<PreVerifyResult>) {
        val phone = phoneOrFailure(callback) ?: return
        val operator = operator()
        callback.onComplete(PreVerifyResult(operator, mask(phone),
            UiElement("$operator one-tap sign-in", "$operator terms of service", "https://$operator.invalid/privacy")))
    }

    fun verify(callback: OperationCallback<VerifyResult>) {
        val phone = phoneOrFailure(callback) ?: return
        val operator = operator()
        val token = UUID.nameUUIDFromBytes("${FlySDK.appKey}:$phone".toByteArray()).toString()
        callback.onComplete(VerifyResult(operator, mask(phone), "$operator-$token", token))
    }

    private fun phoneOrFailure(callback: OperationCallback<*>): String? {
        val phone = System.getProperty("flyverify.phone")
        val failure = when {
            FlySDK.appKey == null -> VerifyException(NOT_INITIALIZED, "init was not called")
            !policyGranted -> VerifyException(POLICY_NOT_GRANTED, "privacy policy not granted")
            phone.isNullOrEmpty() -> VerifyException(NO_PHONE_NUMBER, "no phone number")
            else -> return phone
        }
        callback.onFailure(failure)
        return null
    }

    private fun operator(): String = System.getProperty("flyverify.operator", "CMCC")

    private fun mask(phone: String): String = phone.take(3) + "****" + phone.takeLast(4)
}

// Stand-in for the carrier one-tap sign-in SDK's failure: a code and a message.
package cn.fly.verify.common.exception

class VerifyException(private val code: Int, message: String) : Exception(message) {
    fun getCode(): Int = code

    override fun toString(): String = "VerifyException{code=$code, message=$message}"
}

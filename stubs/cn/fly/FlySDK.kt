// Stand-in for the carrier one-tap sign-in SDK (not served by any registry we reach; a sign-in
// service is not rebuilt): init only keeps the app key for the stand-in FlyVerify.
package cn.fly

object FlySDK {
    internal var appKey: String? = null

    fun init(context: Any, appKey: String, appSecret: String) {
        this.appKey = appKey
    }
}

// Stand-in for the JS host runtime's io.dcloud.uts package (not served by any registry we reach):
// only the members this plugin calls, so it builds and runs without the host.
package io.dcloud.uts

object UTSAndroid {
    // Stands for the host's application context; no Android classes here.
    private val appContext = Any()

    fun getAppContext(): Any = appContext
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

// Shown as its fields, the way the host hands such an object on to JS.
open class UTSObject {
    override fun toString(): String = javaClass.declaredFields.joinToString(", ", "{", "}") {
        it.isAccessible = true
        "${it.name}: ${it.get(this)}"
    }
}

open class UTSJSONObject : UTSObject()

// A JS function, invoked with the result.
fun interface UTSCallback {
    fun invoke(result: Any?)
}

annotation class JsonNotNull

/*
 * Tests the ByJs functions through callback objects, with the sign-in SDK stub answering from
 * system properties. Test 1 sets the phone and operator and walks through the failures before init
 * and grant. Test 2 reads a pre-verify result. Test 3 reads a verify result, then a failure once
 * the phone is cleared. SDK state and system properties carry from one test to the next, so each
 * test depends on the ones before it.
 */
package uts.sdk.modules.flyverifyUts

import cn.fly.verify.FlyVerify
import io.dcloud.uts.UTSCallback
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/**
 * In order: the sign-in SDK keeps its init and grant for the life of the JVM, as the host's does.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class FlyVerifyUtsTest {

    /**
     * JUnit makes a new instance for each test method by default, so every test starts with an
     * empty list.
     */
    private val received = mutableListOf<Any?>()
    private val receiving = UTSCallback { result -> received.add(result) }
    /**
     * Placed on the callback path a test does not expect, so any call there fails the test.
     */
    private val failing = UTSCallback { result -> throw AssertionError("unexpected $result") }

    private fun preVerifyFailure(): UtsVerifyException {
        preVerifyByJs(UtsPreVerifyCallbackJSONObject().apply { onComplete = failing; onFailure = receiving })
        // single fails unless exactly one callback call was recorded.
        return received.single() as UtsVerifyException
    }

    @Test
    @Order(1)
    fun failsWithTheSdkCodeAndMessageUntilInitAndGrant() {
        System.setProperty("flyverify.phone", "13812345678")
        System.setProperty("flyverify.operator", "CUCC")
        val notInitialized = preVerifyFailure()
        assertEquals(FlyVerify.NOT_INITIALIZED, notInitialized.code)
        assertEquals("VerifyException{code=6001, message=init was not called}", notInitialized.message)

        initCSDKByJs("key", "secret")
        // Drops the first failure, so the next preVerifyFailure finds exactly one entry.
        received.clear()
        submitGrantByJs(false)
        assertEquals(FlyVerify.POLICY_NOT_GRANTED, preVerifyFailure().code)
    }

    @Test
    @Order(2)
    fun preVerifyFlattensTheResultForJs() {
        submitGrantByJs(true)
        preVerifyByJs(UtsPreVerifyCallbackJSONObject().apply { onComplete = receiving; onFailure = failing })
        val result = received.single() as UtsPreVerifyResult
        // The channel comes from the operator property set in test 1.
        assertEquals("CUCC", result.channel)
        assertEquals("138****5678", result.securityPhone)
        assertEquals("CUCC one-tap sign-in", result.slogan)
        assertEquals("CUCC terms of service", result.privacyName)
        assertEquals("https://CUCC.invalid/privacy", result.privacyUrl)
    }

    @Test
    @Order(3)
    fun verifyPassesTokensOnAndReportsFailures() {
        verifyByJs(UtsVerifyCallbackJSONObject().apply { onComplete = receiving; onFailure = failing })
        val result = received.single() as UtsVerifyResult
        assertEquals("CUCC", result.channel)
        assertEquals("138****5678", result.securityPhone)
        assertEquals("CUCC-" + result.token, result.optoken)
        assertNotEquals("", result.token)

        System.clearProperty("flyverify.phone")
        verifyByJs(UtsVerifyCallbackJSONObject().apply { onComplete = failing; onFailure = receiving })
        // Index 1, because index 0 still holds the successful result.
        assertEquals(FlyVerify.NO_PHONE_NUMBER, (received[1] as UtsVerifyException).code)
        assertEquals("", getHarmonyFingerprintByJs())
    }
}

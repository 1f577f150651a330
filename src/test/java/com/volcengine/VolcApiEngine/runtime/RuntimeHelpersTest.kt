/*
 * Checks three runtime helpers: MethodSignature's register of methods for each class,
 * AsyncHelper's context of chained tasks, and the JSON and asset conversions.
 */
package com.volcengine.VolcApiEngine.runtime

import com.alibaba.fastjson.JSONObject as FastJsonObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuntimeHelpersTest {

    @Test
    fun methodRegisterKeepsMethodsUnderTheirOwnNames() {
        val trim = String::class.java.getMethod("trim")
        MethodSignature.createClassMethodRegister("java.lang.String")
        MethodSignature.putClassMethod("java.lang.String", "trim", trim)
        assertSame(trim, MethodSignature.findClassMethod("java.lang.String", "trim"))
        assertNull(MethodSignature.findClassMethod("java.lang.String", "strip"))
        assertNull(MethodSignature.findClassMethod("no.Such", "trim"))
        // The map for each class refuses a direct put with a RuntimeException, so methods enter
        // only through putClassMethod.
        val refused = runCatching { MethodSignature.METHOD_HASH_MAP["java.lang.String"]!!.put("length", trim) }
        assertTrue(refused.exceptionOrNull() is RuntimeException)
    }

    @Test
    fun asyncTasksRunInOrderAndStopAtTheFirstFailure() {
        val ran = mutableListOf<Int>()
        var outcome: Pair<Exception?, Any?>? = null
        val context = AsyncHelper.AsyncExecutionContext { e, r: Any? -> outcome = e to r }
        // Each task gets the handle h; h.next(value) runs the next task, and the last value
        // reaches the callback together with a null error.
        context.addAsyncTask { h -> ran += 1; h.next("one") }
        context.addAsyncTask { h -> ran += 2; h.next("two") }
        context.execute(null)
        assertEquals(listOf(1, 2), ran)
        assertEquals(null to "two", outcome)

        val failing = AsyncHelper.AsyncExecutionContext { e, r: Any? -> outcome = e to r }
        // Passing an Exception to next ends the chain. The callback gets the exception and the
        // second task never runs, so ran stays [1, 2].
        failing.addAsyncTask { h -> h.next(IllegalStateException("no")) }
        failing.addAsyncTask { _ -> ran += 3 }
        failing.execute(null)
        assertTrue(outcome!!.first is IllegalStateException)
        assertEquals(listOf(1, 2), ran)
    }

    @Test
    fun jsonAndAssetHelpersConvert() {
        val fast = FastJsonObject().apply { put("a", 1); put("list", com.alibaba.fastjson.JSONArray(listOf<Any>("x", "y"))) }
        val org = JsonHelper.convertToOrgJsonObject(fast)
        assertEquals(1, org.getInt("a"))
        assertEquals("y", org.getJSONArray("list").getString(1))
        assertEquals("file:///img.png", AssetHelper.tryResolveReactImageResourceUri(JSONObject().put("uri", "file:///img.png")))
        // A string that is not JSON gives null instead of throwing.
        assertNull(AssetHelper.tryResolveReactImageResourceUri("not json"))

        // A load that failed before the callback was set still reports its error to it.
        val task = AssetHelper.tryResolveReactImageResource(JSONObject().put("uri", "file:///no/such.png"))!!
        task.start()
        // 300 ms of real time lets the load fail before setCallback is called. The error is then
        // delivered during setCallback itself, since it is checked right after.
        Thread.sleep(300)
        var error: Exception? = null
        task.setCallback { e, _ -> error = e }
        assertTrue(error is java.io.FileNotFoundException)
    }
}

package ksp.load

import kotlin.jvm.kotlin
import kotlin.reflect.full.memberFunctions
import ksp.TestCase
import org.joor.Reflect

object TestCaseExecutor {

    fun exe(tc: TestCase) {
        // The cases live on Kotlin objects, so they run on the object itself, not on a new instance.
        reflectCallNoArgMethod(tc)
    }

    fun reflectCallNoArgMethod(tc: TestCase) {
        try {

            val kClazz = Class.forName(tc.className).kotlin

            // Only Kotlin objects work; a regular class has no objectInstance and throws here.
            val instance = kClazz.objectInstance!!
            kClazz.memberFunctions.find { callable ->
                callable.name == tc.funName && callable.parameters.size == 1
            }!!.call(instance)
        } catch (e: Throwable) {
            print("TestCaseExecutor.reflectCallNoArgMethod:$tc,$e")
        }
    }
}

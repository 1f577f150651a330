/*
 * Finds ksp.gen.TestCaseLoader by name and calls load; any exception is printed, not thrown.
 */
package ksp.load

import org.joor.Reflect

object LoaderLauncher {

    fun launcher() {
        try {
            Reflect.onClass("ksp.gen.TestCaseLoader").create().call("load")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

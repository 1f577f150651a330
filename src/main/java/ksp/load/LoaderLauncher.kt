package ksp.load

import org.joor.Reflect

object LoaderLauncher {

    fun launcher() {
        // A missing or failing loader is only printed, never rethrown.
        try {
            Reflect.t("ksp.gen.TestCaseLoader").h().f("load")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

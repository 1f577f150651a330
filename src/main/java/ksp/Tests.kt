/*
 * Holds the registered test cases; getCases returns a copy, not the live list.
 */
package ksp

object Tests {

    private val cases = mutableListOf<TestCase>()

    fun addCase(tc: TestCase) {
        cases.add(tc)
    }

    fun getCases(): List<TestCase> = cases.toList()
}

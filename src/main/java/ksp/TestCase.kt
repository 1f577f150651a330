package ksp

/**
 * One debug test case: a title for the list and the no-argument function it runs.
 */
data class TestCase(val title: String, val className: String, val funName: String)

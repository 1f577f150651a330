package ksp.annotation

/**
 * Marks a no-argument function as a debug test case; the KSP processor lists it in the loader.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class Test(val title: String)

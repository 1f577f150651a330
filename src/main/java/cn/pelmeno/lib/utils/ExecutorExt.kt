/*
 * Wraps an Executor as a coroutine dispatcher paired with a SupervisorJob, so coroutines launched
 * in the scope run on that executor and one failing child does not cancel its siblings; the scope
 * lives until the caller cancels it.
 */
package cn.pelmeno.lib.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

/**
 * 将普通的Executor转换为CoroutineScope
 */
fun Executor.toCoroutineScope(): CoroutineScope {
    return CoroutineScope(asCoroutineDispatcher() + SupervisorJob())
}

/*
 * Runs a queue of asynchronous tasks one after another and reports either the last task's result
 * or the first exception to a single result handler. Tasks are queued with addAsyncTask, then
 * execute starts the head task, which signals completion by calling the shared taskHandler. The
 * handler's next removes the finished head and starts the following task. Only the final result
 * reaches finallyHandler.
 */
package com.volcengine.VolcApiEngine.runtime;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class AsyncHelper {
    public static class AsyncExecutionContext {

        private final CallApiResultHandler finallyHandler;
        private final ArrayList<AsyncExecutionTask> tasks;

        private final AsyncExecutionHandler taskHandler;

        AsyncExecutionContext(CallApiResultHandler finallyHandler) {
            this.finallyHandler = finallyHandler;
            this.tasks = new ArrayList<>();
            // Trace with tasks [A, B]: execute starts A; A calls next(r1), which removes A and
            // starts B; B calls next(r2), which removes B, finds the list empty and reports r2.
            this.taskHandler = new AsyncExecutionHandler() {
                @Override
                public void next(Object result) {
                    // An Exception passed as a result ends the chain at once, and the remaining
                    // tasks are never run.
                    if (result instanceof Exception) {
                        fail((Exception) result);
                    } else {
                        if (tasks.isEmpty()) {
                            ok(result);
                        } else {
                            tasks.remove(0);
                            execute(result);
                        }
                    }
                }
            };
        }

        private void fail(Exception e) {
            finallyHandler.onResult(e, null);
        }

        private void ok(Object result) {
            finallyHandler.onResult(null, result);
        }


        void addAsyncTask(AsyncExecutionTask task) {
            this.tasks.add(task);
        }

        void execute(Object result) {
            if (tasks.isEmpty()) {
                ok(result);
            } else {
                try {
                    AsyncExecutionTask head = tasks.get(0);
                    // Exceptions thrown synchronously by a task go to fail, and that task stays at
                    // the head of the list.
                    head.execute(this.taskHandler);
                } catch (Exception e) {
                    fail(e);
                }
            }
        }

        /**
         * Stays true until the last task's next call removes it.
         */
        boolean hasPendingTask() {
            return !tasks.isEmpty();
        }
    }

    public interface AsyncExecutionTask {
        void execute(AsyncExecutionHandler handler) throws InvocationTargetException, IllegalAccessException;
    }

    public interface AsyncExecutionHandler {
        void next(Object result);
    }

    public interface CallApiResultHandler<T> {
        void onResult(Exception e, T result);
    }
}

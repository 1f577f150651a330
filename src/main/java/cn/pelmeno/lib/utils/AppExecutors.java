/*
 * Holds one process-wide set of three executors. Disk work runs on a single background thread, so
 * those tasks run one at a time in submission order. Network work uses a pool of three threads,
 * and UI work is posted to the main looper.
 */
package cn.pelmeno.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static AppExecutors instance=new AppExecutors();
    private final Executor diskExecutor;
    /**
     * 异步线程池
     */
    private final Executor networkExecutor;
    /**
     * 主线程
     */
    private final Executor mainExecutor;

    private AppExecutors(Executor diskExecutor, Executor networkExecutor, Executor mainExecutor) {
        this.diskExecutor = diskExecutor;
        this.networkExecutor = networkExecutor;
        this.mainExecutor = mainExecutor;

    }

    //单例
    public static AppExecutors getInstance() {
        return instance;
    }


    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }


    private AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the task even when the caller is already on the main thread.
            mainHandler.post(command);
        }
    }
}

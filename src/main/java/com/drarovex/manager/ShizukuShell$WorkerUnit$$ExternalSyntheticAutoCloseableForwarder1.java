package com.drarovex.manager;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final /* synthetic */ class ShizukuShell$WorkerUnit$$ExternalSyntheticAutoCloseableForwarder1 {
    public static /* synthetic */ void close(ExecutorService executorService) {
        // On API levels above 23 the common ForkJoinPool is left running, since it cannot be shut
        // down. Any other executor is shut down and waited for.
        if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
            boolean isTerminated = executorService.isTerminated();
            boolean didInterrupt = false;
            if (!isTerminated) {
                executorService.shutdown();
                // Keeps waiting one day at a time until termination. An interrupt triggers
                // shutdownNow only once, and the loop keeps waiting after that.
                while (!isTerminated) {
                    try {
                        isTerminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!didInterrupt) {
                            executorService.shutdownNow();
                            didInterrupt = true;
                        }
                    }
                }
                if (didInterrupt) {
                    // Restores the interrupt status that was swallowed during the wait.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}

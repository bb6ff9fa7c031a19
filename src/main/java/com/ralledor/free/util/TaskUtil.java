package com.ralledor.free.util;

import android.os.Handler;
import android.os.Looper;

public final class TaskUtil {

    /** Runs the task on the main thread after the delay. */
    public static final class DelayedTask {
        public DelayedTask(Runnable task, long millis) {
            new Handler(Looper.getMainLooper()).postDelayed(task, millis);
        }
    }
}

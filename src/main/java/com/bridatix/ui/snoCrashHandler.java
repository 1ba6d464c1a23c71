package com.bridatix.ui;

import android.os.Process;
import android.util.Log;

/**
 * Logs an uncaught exception of any thread with the tag "sno", then ends the process as
 * Android's own handler would.
 */
public class snoCrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("sno", "uncaught exception in thread " + thread.getName(), ex);
        Process.killProcess(Process.myPid());
    }
}

/*
 * Runs every submitted task on one shared background thread in submission order, so queued tasks
 * never run concurrently with each other.
 */
package com.cocos.push.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }
}

package com.soldanor.engine.tasks;

/**
 * Told of a scheduled task's progress.
 */
public interface ProgressHandler<T> {

    void onProgress(T task);
}

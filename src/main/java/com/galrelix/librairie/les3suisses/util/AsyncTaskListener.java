/*
 * Callback that receives a background task's result when it completes.
 */
package com.galrelix.librairie.les3suisses.util;

public interface AsyncTaskListener<T> {
    void processFinish(T result);
}

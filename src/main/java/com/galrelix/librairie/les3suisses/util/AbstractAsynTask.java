/*
 * Base for AsyncTasks that keeps every live instance in a static list so all of them can be
 * cancelled at once. Construction adds a task and finishing or cancellation removes it, so
 * subclasses overriding onPostExecute or onCancelled must call super to leave the list.
 */
package com.galrelix.librairie.les3suisses.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de travail abstrait permettant un système de kill en masse des AsyncTask de l'application
 */
public abstract class AbstractAsynTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final String TAG = AbstractAsynTask.class.getSimpleName();

    /**
     * Shared by all subclasses; read and changed only inside the synchronized static methods
     * below.
     */
    static List<AsyncTask> asyncTasks = new ArrayList<AsyncTask>();

    public synchronized static void killAllRunningAsyncTask() {
        Log.d(TAG, "killAllRunningAsyncTask()");
        for (AsyncTask task : asyncTasks) {
            Log.d(TAG, task.getClass().getSimpleName() + ".cancel(true)");
            // true lets the running background thread be interrupted.
            task.cancel(true);
        }
    }

    public synchronized static void register(AsyncTask task) {
        Log.d(TAG, "register(" + task.getClass().getSimpleName() + ")");
        asyncTasks.add(task);
    }

    public synchronized static void unregister(AsyncTask task) {
        Log.d(TAG, "unregister(" + task.getClass().getSimpleName() + ")");
        asyncTasks.remove(task);
    }

    public AbstractAsynTask() {

        register(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        unregister(this);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        unregister(this);
    }
}

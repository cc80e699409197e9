/*
 * Lets callers start an AsyncTask with its arguments through an interchangeable implementation.
 */
package com.dalrerio.barcodescanner.executor;

import android.os.AsyncTask;

/**
 * Abstraction over AsyncTask.execute().
 */
public interface AsyncTaskExecInterface {

  public <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}

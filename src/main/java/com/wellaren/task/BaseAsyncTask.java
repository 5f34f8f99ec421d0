package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs on a background thread, with onPreExecute and onPostExecute on
 * the main thread, as android.os.AsyncTask runs them. status tells whether it has finished.
 */
public abstract class BaseAsyncTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        this.status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BaseAsyncTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return BaseAsyncTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BaseAsyncTask.this.status = BaseAsyncTask.Status.FINISHED;
                BaseAsyncTask.this.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                BaseAsyncTask.this.status = BaseAsyncTask.Status.FINISHED;
                BaseAsyncTask.this.onCancelled();
            }
        }.execute(params);
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}

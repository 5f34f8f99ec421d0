package com.wellaren.task;

/**
 * A BaseAsyncTask in another form: start runs it, runInBackground is its background step and
 * onComplete gets the result on the main thread.
 */
public abstract class BackgroundTask extends BaseAsyncTask {

    public final void start() {
        execute();
    }

    protected abstract Object runInBackground();

    protected void onComplete(Object result) {
    }

    @Override
    protected final Object doInBackground() {
        return runInBackground();
    }

    @Override
    protected final void onPostExecute(Object result) {
        onComplete(result);
    }
}

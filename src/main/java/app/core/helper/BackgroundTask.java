package app.core.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute on the caller's thread, doInBackground on one background
 * thread that all tasks share (they run one after another, in order), onPostExecute on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Written on the caller's thread and on the main thread, and read from any thread.
     */
    private volatile Status status = Status.PENDING;

    public Status getStatus() {
        return status;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        status = Status.RUNNING;
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A doInBackground that blocks holds up every later task, since all tasks share this one
        // thread.
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            // FINISHED is set only after onPostExecute returns, on the main thread. Polling status
            // therefore shows when the result has been applied.
            mainHandler.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
        return this;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }
}

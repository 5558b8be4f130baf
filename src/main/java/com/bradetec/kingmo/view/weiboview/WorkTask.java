/*
 * Runs workInBackground on a cached thread pool shared by all tasks and delivers progress and the
 * outcome to the main thread through a Handler on the main looper. execute wraps the work in a
 * FutureTask whose done hook collects the result or exception and posts it; cancel sets a flag
 * that each posted callback checks before it runs, so after cancel has run no onSuccess, onFailure
 * or onProgressUpdate call that is still waiting takes effect.
 */
package com.bradetec.kingmo.view.weiboview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Background task run by an ITaskManager: workInBackground runs on a worker thread, the other
 * callbacks on the main thread. The category groups tasks so a manager can count or remove them.
 */
public abstract class WorkTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String category;
    private volatile boolean cancelled = false;
    private FutureTask<Result> future;

    public WorkTask() {
        this(null);
    }

    public WorkTask(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public abstract Result workInBackground(Params... params) throws Exception;

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onSuccess(Result result) {
    }

    protected void onFailure(Exception exception) {
    }

    @SafeVarargs
    public final WorkTask<Params, Progress, Result> execute(final Params... params) {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return workInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // done runs on normal completion, on a thrown exception and on cancellation alike,
                // so every outcome goes through postResult.
                Result result = null;
                Exception exception = null;
                try {
                    result = get();
                } catch (CancellationException e) {
                    exception = e;
                } catch (ExecutionException e) {
                    // Unwraps what workInBackground threw, so an IOException reaches onFailure as
                    // itself; a thrown Error is no Exception, so the ExecutionException is passed
                    // instead.
                    exception = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } catch (InterruptedException e) {
                    exception = e;
                }
                postResult(result, exception);
            }
        };
        EXECUTOR.execute(future);
        return this;
    }

    private void postResult(final Result result, final Exception exception) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel made after the result
                // was posted still suppresses it.
                if (!cancelled) {
                    if (exception == null) {
                        onSuccess(result);
                    } else {
                        onFailure(exception);
                    }
                }
            }
        });
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // This early check skips posting when the task is already cancelled; the check inside the
        // Runnable covers a cancel that lands while the post waits.
        if (cancelled) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    /**
     * Stops the task; with mayInterruptIfRunning a running workInBackground is interrupted.
     * onSuccess/onFailure are then not called.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no future, so cancel only sets the flag and returns true.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

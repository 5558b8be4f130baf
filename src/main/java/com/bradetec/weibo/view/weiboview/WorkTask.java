/*
 * AsyncTask base whose subclasses implement workInBackground; the final doInBackground calls it
 * and turns a TaskException into a warning log and a null result.
 */
package com.bradetec.weibo.view.weiboview;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 在后台执行 workInBackground 的任务，异常只记录日志，结果为 null。
 */
public abstract class WorkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "WorkTask";

    public abstract Result workInBackground(Params... params) throws TaskException;

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return workInBackground(params);
        } catch (TaskException e) {
            Log.w(TAG, e);
            // Null then reaches onPostExecute as the failure result.
            return null;
        }
    }
}

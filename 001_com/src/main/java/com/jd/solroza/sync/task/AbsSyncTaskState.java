/*
 * Base for a state of a SyncTask: it keeps the owning task, requires result and error handlers,
 * and offers begin as an empty hook.
 */
package com.jd.solroza.sync.task;

import com.jd.solroza.services.http.HttpResult;

public abstract class AbsSyncTaskState {

    protected final String TAG = "SolrozaApp";

    protected SyncTask task;

    AbsSyncTaskState(SyncTask mTask)
    {
        task = mTask;
    }

    abstract protected void handleError(Exception exception);

    abstract protected void handleResult(HttpResult result);

    protected void begin() {}
}

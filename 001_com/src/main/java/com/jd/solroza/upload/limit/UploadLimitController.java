/*
 * Keeps the cached upload limits fresh by polling the server. begin sends an UploadLimitRequest
 * with this object as listener, and a result is stored in the app state service along with the
 * current time. Completion, error or cancellation schedules another begin one minute later through
 * a Timer, so requests repeat until destroy is called. A HandlerThread is started with a handler
 * on its looper, and the timer task reaches begin through that handler's handleMessage.
 */
package com.jd.solroza.upload.limit;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jd.solroza.dmv.beans.UploadLimitInfo;
import com.jd.solroza.dmv.openapi.services.UploadLimitRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.util.LogSolroZa;

import java.util.Timer;
import java.util.TimerTask;

public class UploadLimitController implements IHttpListener {
    private static final String TAG = "UploadLimitController";
    private static final int MESSAGE_RESTART_UPDATE = 1;
    LimitProcessor processor;
    Handler handler;
    private boolean isDoing = false;
    /**
     * Volatile because destroy, begin and reStartTimer can run on different threads, including the
     * Timer thread.
     */
    private volatile boolean isDestroyed = false;
    private Context context;

    public UploadLimitController(Context mContext) {
        this.context = mContext;
        this.processor = new LimitProcessor();
        this.processor.start();
        this.handler = new LimitHandler(processor.getLooper());
    }

    /**
     * Stops polling: the flag blocks future reschedules and cancel drops pending tasks. A later
     * begin clears the flag, and polling resumes.
     */
    public void destroy() {
        try {
            isDestroyed = true;
            timer.cancel();
            isDoing = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestUpdateProgress(int percent) {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestGetControl(RequestControl requestControl) {

    }

    @Override
    public void onRequestCancelled() {
        reStartTimer();
    }

    @Override
    public void onRequestError(Exception e) {
        reStartTimer();
    }

    @Override
    public void onRequestResult(HttpResult result) {
        // The cast expects the HTTP handler to deliver an UploadLimitInfo for this request; the
        // limits and the time of this update are saved together.
        UploadLimitInfo limitInfo = (UploadLimitInfo) result;
        ServiceContainer.getInstance().getAppStateService().setUploadLimit(context, limitInfo);
        ServiceContainer.getInstance().getAppStateService().setUploadLimitLastUpdateTime(context, System.currentTimeMillis());
    }

    @Override
    public void onRequestComplete() {
        reStartTimer();
    }

    public void begin() {
        isDestroyed = false;
        UploadLimitRequest request = new UploadLimitRequest(context);
        ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request, this);
    }

    Timer timer = new Timer();

    /**
     * Schedules a one-shot delay of 60000 ms. Scheduling on a cancelled Timer throws
     * IllegalStateException, and the catch replaces the Timer, which is what lets polling restart
     * after destroy followed by begin.
     */
    private void reStartTimer() {
        LogSolroZa.e(TAG, "reStartTimer");
        if (isDestroyed) {
            return;
        }
        try {
            timer.schedule(new MTimerTask(), 1000 * 60);
        } catch (Exception e) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new MTimerTask(), 1000 * 60);
        }
    }

    class MTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.arg1 = MESSAGE_RESTART_UPDATE;
            // handleMessage is called directly rather than sent through the handler, so begin runs
            // on this Timer thread.
            handler.handleMessage(msg);
        }

    }

    class LimitProcessor extends HandlerThread {
        LimitProcessor() {
            super("LIMIT_PROCESSOR");
        }
    }

    class LimitHandler extends Handler {
        public LimitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code is carried in arg1, not in what.
            if (msg.arg1 == MESSAGE_RESTART_UPDATE) {
                begin();
            }
        }
    }
}

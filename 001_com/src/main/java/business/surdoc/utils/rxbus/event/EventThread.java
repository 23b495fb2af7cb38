/*
 * Names the thread an event handler runs on; its only constant maps to Android's main-thread
 * scheduler.
 */
package business.surdoc.utils.rxbus.event;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public enum EventThread {

    MAIN_THREAD;

    public static Scheduler getScheduler(EventThread thread) {
        return AndroidSchedulers.mainThread();
    }
}

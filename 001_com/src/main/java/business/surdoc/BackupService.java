/*
 * Runs one backup at a time off the main thread. On each start command, unless backups were
 * stopped or one is still running, it subscribes to a Flowable whose source hands its emitter to
 * BackupController on an io thread. Each emitted string is logged, and when the chain fails or
 * completes the service stops itself.
 */
package business.surdoc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import business.solroza.upload.BackupController;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Backs up the photos and videos of the chosen albums (BackupController), once a start.
 */
public class BackupService extends Service {

    /**
     * Set by stopBackup and never cleared in this class, so once it is true every later
     * onStartCommand skips starting a backup.
     */
    public static boolean stopped;
    /**
     * Static, so stopBackup can cancel the running chain without a reference to the service
     * instance.
     */
    private static Disposable subscription;

    public static void stopBackup() {
        stopped = true;
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A disposed subscription means the previous chain finished, failed or was cancelled. Only
        // then, or before the first run, does a new backup start, so repeated start commands do
        // not overlap.
        if (!stopped && (subscription == null || subscription.isDisposed())) {
            // BUFFER queues every emitted result until the logger takes it. subscribeOn runs the
            // controller on the io scheduler, and the callbacks run there too because there is no
            // observeOn.
            subscription = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    new BackupController().backup(emitter);
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            Log.e("BackupService", "backup success-fail: " + result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("BackupService", "backup error", throwable);
                            stopSelf();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            stopSelf();
                        }
                    });
        }
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

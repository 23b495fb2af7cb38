/*
 * Wraps one download engine and turns its stream of DownloadState values into a stream of the same
 * DownloadRecord, updated with each state, while logging lifecycle events. The manager pauses or
 * cancels the engine through this task and later disposes the subscription stored when the
 * observable was first subscribed.
 */
package com.obnotro.download;

import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.utils.Logger2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class DownloadTask {

    private DownloadRecord record;
    private DownloadTask2 engine;
    private Disposable disposable;
    private Observable<DownloadRecord> observable = null;

    DownloadTask(DownloadRecord record, DownloadTask2 engine) {
        this.record = record;
        this.engine = engine;
    }

    void pause() {
        engine.pause();
    }

    void cancel() {
        engine.cancel();
    }

    public Observable<DownloadRecord> createObservable( ){
        // engine.start() is called here when the chain is built, while engine.prepare() runs
        // later, only when someone subscribes.
        observable = engine.start()
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSubscribe((Disposable) o);
                    }
                    public void handleSubscribe(Disposable d) throws Exception {
                        Logger2.log("DownloadTask","onSubscribe:"+record.getFileName());
                        // Kept so DownloadManager can dispose this subscription after a terminal
                        // flag; if subscribed more than once, only the latest Disposable is kept.
                        disposable = d;
                        engine.prepare();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger2.log("DownloadTask","onComplete :"+record.getFileName());
                    }
                })
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }
                    public void handleError(Throwable throwable) throws Exception {
                        Logger2.log("DownloadTask","onError:"+record.getFileName());
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger2.log("DownloadTask","onDispose:"+record.getFileName());
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return updateState((DownloadState) o);
                    }
                    // Mutates and returns the one shared record, so every emission is the same
                    // object carrying the newest state.
                    public DownloadRecord updateState(DownloadState downloadState) throws Exception {
                        record.setDownloadState(downloadState);
                        return record;
                    }
                });
        return observable;
    }

   /**
    * Null until createObservable's result has been subscribed.
    */
   public Disposable getDisposable() {
        return disposable;
    }
}

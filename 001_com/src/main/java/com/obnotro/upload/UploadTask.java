/*
 * Binds a record to its BaseUpload job and turns the job's state stream into a stream of that same
 * record with each new state applied. Subscribing triggers the job's prepare step and stores the
 * subscription, which UploadManager cancels when it drops the task.
 */
package com.obnotro.upload;


import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.Logger2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class UploadTask<T extends UploadRecord> {
    private T record;
    private org.reactivestreams.Subscription subscription;
    private BaseUpload<T> task;

    UploadTask(T record,BaseUpload<T> task) {
        this.record = record;
        this.task = task;
    }

    void pause() {
        task.pause();
    }

    void cancel() {
        task.cancel();
    }

    public Flowable<T> observeProgress() {
        // start() runs as soon as observeProgress is called, but prepare() runs only when
        // something subscribes. For a slow subscriber, LATEST drops the states in between and
        // keeps the newest.
        return task.start().toFlowable(BackpressureStrategy.LATEST).doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription s) throws Exception {
                Logger2.log("UploadTask", "onSubscribe:" + record.getUploadName());
                // Null until the first subscription; each later subscription overwrites it.
                subscription=s;
                task.prepare();
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                Logger2.log("UploadTask", "onComplete :" + record.getUploadName());
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Logger2.log("UploadTask", "onError:" + record.getUploadName());
            }
        }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                Logger2.log("UploadTask", "onTerminate:" + record.getUploadName());
            }
        }).map(new Function<UploadState, T>() {
            @Override
            public T apply(UploadState uploadState) throws Exception {
                // Mutates and returns the same record every time, so all emitted items are one
                // object that always shows the newest state.
                record.setUploadState(uploadState);
                return record;
            }
        });
    }

    public org.reactivestreams.Subscription getSubscription() {
        return subscription;
    }
}

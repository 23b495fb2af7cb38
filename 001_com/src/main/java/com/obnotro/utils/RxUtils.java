/*
 * Static helpers for RxJava and error handling. Some release resources: disposing or cancelling
 * subscriptions, closing streams without checked exceptions, and deleting file trees. The
 * transformers run upstream work on the io or computation scheduler and deliver results on the
 * Android main thread. shouldRetry, behind retryOnError, decides which failures earn another
 * subscription. On the error path, getErrorMessage or normalizeError may rewrite a
 * SolrozaOpenAPIException's code or message. getErrorCode then reduces any throwable to a code
 * string, and toDisplayMessageFromCode turns that code into user-facing text.
 */
package com.obnotro.utils;

import android.text.TextUtils;

import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.ResourceIds;
import com.obnotro.exception.FileOffset416Exception;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import retrofit2.HttpException;

public class RxUtils {

    /**
     * Skips null and already-disposed handles, so it can be called more than once for the same
     * Disposable, for example from several teardown paths.
     */
    public static void disposeIfNeeded(Disposable disposable) {
        if (RxUtils.isActive(disposable)) {
            disposable.dispose();
        }
    }

    /**
     * Unlike disposeIfNeeded, there is no already-cancelled check here; Reactive Streams requires
     * cancel to be idempotent, so a repeat call is harmless.
     */
    public static void cancelIfNeeded(Subscription subscription) {
        if (RxUtils.isNotNull(subscription)) {
            subscription.cancel();
        }
    }

    public static boolean isActive(Disposable disposable) {
        return disposable != null && !disposable.isDisposed();
    }

    public static <T> Observable<T> toObservable(T instance) {
        return Observable.just(instance);
    }

    /**
     * A null argument is ignored. RuntimeExceptions still propagate, while checked exceptions such
     * as IOException from close are swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /** A consumer that does nothing: for a subscription whose values and errors the chain before it already handles. */
    public static <T> Consumer<T> ignore() {
        return new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {
            }
        };
    }

    /**
     * Meant for compose(): subscribeOn moves the subscription and upstream work onto the io pool,
     * and observeOn hands every emission and terminal event to the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return (new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    public static <T> FlowableTransformer<T, T> ioMainFlowableTransformer() {
        return (new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> flowable) {
                return flowable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    /**
     * Same shape as ioMainTransformer, but upstream work runs on the computation pool, which suits
     * CPU-bound work rather than blocking I/O.
     */
    public static <T> ObservableTransformer<T, T> computationMainTransformer() {
        return (new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    public static <T> FlowableTransformer<T, T> computationMainFlowableTransformer() {
        return (new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> flowable) {
                return flowable.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    /**
     * RxJava passes the attempt number to the predicate, starting at 1. With retries = 3, attempts
     * 1, 2 and 3 pass the check times < 4, so the source is resubscribed up to three times, and
     * the fourth failure reaches the subscriber.
     */
    public static <U> FlowableTransformer<U, U> retryOnError(final int retries) {
        return flowable -> flowable
                .retry((times, throwable) -> shouldRetry(retries, times, throwable));
    }

    /**
     * Every listed exception type gets the same test. Each retry it allows is logged with the
     * attempt number followed by the current thread name.
     */
    public static Boolean shouldRetry(int retries, Integer times, Throwable throwable) {
        if (throwable instanceof ProtocolException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        if (throwable instanceof UnknownHostException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        if (throwable instanceof HttpException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        if (throwable instanceof SocketTimeoutException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        if (throwable instanceof ConnectException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }

        // ConnectException is a subclass of SocketException, so it would reach this branch too;
        // the order of these checks does not change the result.
        if (throwable instanceof SocketException) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        if (throwable instanceof FileOffset416Exception) {
            if (times < retries + 1) {
                Logger2.log("OtherUtil retry", times + Thread.currentThread().getName(), throwable);
                return true;
            } else {
                return false;
            }
        }
        // Any other failure, including a plain IOException or a null throwable, is passed on
        // without retrying.
        return false;
    }

    /**
     * Two nulls count as equal, but two empty sets do not, because of the size-zero test below.
     * Once the sizes match, every element of b being in a is enough for equality.
     */
    public static boolean isSameSet(Set a, Set b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null || a.size() != b.size() || a.size() == 0 || b.size() == 0) {
            return false;
        }

        boolean same = true;

        // The loop does not stop at the first missing element; same only ever goes from true to
        // false.
        for (Iterator it1 = b.iterator(); it1.hasNext(); ) {

            if (a.contains(it1.next()) == false) {
                same = false;
            }

        }

        return same;

    }

    public static void deleteRecursively(File file) {
        File[] files;
        // Children are deleted before their directory, because a directory must be empty before it
        // can be removed. The boolean results of delete are ignored.
        if (file.isDirectory()) {
            files = (file.listFiles());
            for (File aFile : files) {
                deleteRecursively(aFile);
            }
        } else {
            file.delete();
        }
        file.delete();

    }

    /**
     * Only delegates, so callers get the same mapping as toDisplayMessageFromCode.
     */
    public static String toDisplayMessage(String errorMessage) {
        String displayMessage = toDisplayMessageFromCode(errorMessage);

        return displayMessage;
    }

    /**
     * Codes are compared as strings against integer resources turned into text. An empty code and
     * the other_exception code give the generic text, the network code gives the network text, and
     * either 500 or 502 gives the service text. Any other code is returned unchanged, so the
     * caller may get a raw code such as an HTTP status.
     */
    public static String toDisplayMessageFromCode(String code) {
        if (TextUtils.isEmpty(code) || (FormatUtils.getIntRes(ResourceIds.IntegerIds.other_exception) + "").equals(code)) {
            return FormatUtils.getStringRes(ResourceIds.StringIds.other_exception);
        } else if ((FormatUtils.getIntRes(ResourceIds.IntegerIds.network_unavailable) + "").equals(code)) {
            return FormatUtils.getStringRes(ResourceIds.StringIds.network_unavailable);
        } else if ((FormatUtils.getIntRes(ResourceIds.IntegerIds.service_unavailable_500) + "").equals(code)
                || (FormatUtils.getIntRes(ResourceIds.IntegerIds.service_unavailable_502) + "").equals(code)) {
            return FormatUtils.getStringRes(ResourceIds.StringIds.service_unavailable);
        } else {
            return code;
        }
    }

    /**
     * Rewrites the exception the same way normalizeError does, then calls getErrorCode, which
     * normalizes again. The second pass finds the code already set and at most sets the same
     * message again.
     */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable instanceof SolrozaOpenAPIException) {
            SolrozaOpenAPIException exception = (SolrozaOpenAPIException) throwable;
            if (TextUtils.isEmpty(exception.getCode())) {
                exception.setCode(FormatUtils.getIntRes(ResourceIds.IntegerIds.other_exception) + "");
            } else if (exception.getCode().equals(FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_data_not_exist) + "")) {
                exception.setMsg(FormatUtils.getStringRes(ResourceIds.StringIds.solroza_error_download_not_exist));
            } else if (exception.getCode().equals(FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_permission_not_allow) + "")) {
                exception.setMsg(FormatUtils.getStringRes(ResourceIds.StringIds.solroza_error_permission_not_allow));
            }
        }
        return getErrorCode(throwable);
    }

    /**
     * A SolrozaOpenAPIException yields its getMessage() after normalization. A socket timeout or
     * SocketException, which includes ConnectException, yields the network_unavailable code. An
     * HttpException yields its status code, so a 502 response gives "502". Everything else yields
     * other_exception.
     */
    public static String getErrorCode(Throwable throwable) {
        if (throwable instanceof SolrozaOpenAPIException) {
            return normalizeError(throwable).getMessage();
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof SocketException) {
            return FormatUtils.getIntRes(ResourceIds.IntegerIds.network_unavailable) + "";
        } else if (throwable instanceof HttpException) {
            return ((HttpException) throwable).code() + "";
        } else {
            return FormatUtils.getIntRes(ResourceIds.IntegerIds.other_exception) + "";
        }
    }

    /**
     * Changes the exception in place and returns the same instance. An empty code becomes the
     * other_exception code, and the two known codes get a resource message.
     */
    private static Throwable normalizeError(Throwable throwable) {
        if (throwable instanceof SolrozaOpenAPIException) {
            SolrozaOpenAPIException exception = (SolrozaOpenAPIException) throwable;
            if (TextUtils.isEmpty(exception.getCode())) {
                exception.setCode(FormatUtils.getIntRes(ResourceIds.IntegerIds.other_exception) + "");
            } else if (exception.getCode().equals(FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_data_not_exist) + "")) {
                exception.setMsg(FormatUtils.getStringRes(ResourceIds.StringIds.solroza_error_download_not_exist));
            } else if (exception.getCode().equals(FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_permission_not_allow) + "")) {
                exception.setMsg(FormatUtils.getStringRes(ResourceIds.StringIds.solroza_error_permission_not_allow));
            }
            return exception;
        } else {
            return throwable;
        }
    }


    /**
     * Partition the list to batches.
     *
     * @param origin   Origin list
     * @param quantity Fragment length
     * @param <T>      Generic type
     * @return Fragment list
     */
    public static <T> List<List<T>> partition(List<T> origin, int quantity) {
        // A null or empty origin returns an empty result before quantity is checked, so an empty
        // list with quantity 0 does not throw.
        List<List<T>> result = new ArrayList<>();
        // shortcut
        if (origin == null || origin.size() == 0) {
            return result;
        }
        if (quantity <= 0) {
            throw new IllegalArgumentException("Wrong quantity.");
        }
        // Each batch is a subList view of origin, not a copy. For 5 items and quantity 2, the
        // views cover indices 0 to 2, 2 to 4 and 4 to 5, because end is capped at the size.
        int start = 0;
        while (start < origin.size()) {
            int end = start + quantity;
            if (end > origin.size()) {
                end = origin.size();
            }
            result.add(origin.subList(start, end));
            start = end;
        }
        return result;
    }

    public static boolean isNotNull(Subscription subscription) {
        return null != subscription;
    }
}

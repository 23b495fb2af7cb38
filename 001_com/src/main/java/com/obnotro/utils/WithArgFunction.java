package com.obnotro.utils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * A flatMap function that carries an extra argument given at creation.
 */
public abstract class WithArgFunction<A, T, R> implements Function<T, ObservableSource<R>> {
    private final A arg;

    public WithArgFunction(A arg) {
        this.arg = arg;
    }

    @Override
    public ObservableSource<R> apply(T t) throws Exception {
        return applyWith(t, arg);
    }

    public abstract ObservableSource<R> applyWith(T t, A arg) throws Exception;
}

/*
 * Holds the pool limit that addTask compares with the map size, default 3, and an optional string
 * source carried to the engines.
 */
package com.obnotro.download;

import io.reactivex.Observable;

public class TaskPoolConfig {
    private int poolSize = 3;      //最大多少个任务

    private Observable<String> stringSource;

    public Observable<String> getStringSource() {
        return stringSource;
    }

    public void setStringSource(Observable<String> stringSource) {
        this.stringSource = stringSource;
    }

    public int getPoolSize() {
        return poolSize;
    }

    /**
     * No range check: a size of 0 makes 0 <= 0 true, so every addTask throws
     * PoolUpToTheLimitException.
     */
    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }
}

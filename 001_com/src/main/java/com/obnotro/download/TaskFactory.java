/*
 * Builds DownloadTask objects around engines from EngineFactory, all sharing the one OkHttpClient
 * passed in, and computes the path string that DownloadManager uses as each task's pool key.
 */
package com.obnotro.download;

import com.obnotro.download.bean.DownloadRecord;

import java.io.File;

import okhttp3.OkHttpClient;

public class TaskFactory {

    private OkHttpClient httpClient;
    private EngineFactory engineFactory = new EngineFactory();

    TaskFactory(OkHttpClient client){
        this.httpClient = client;
    }

    /**
     * Joins save directory and name and makes the result absolute, so save path "/data/dl" and
     * name "a.zip" give "/data/dl/a.zip"; a relative save path is resolved against the working
     * directory.
     */
    String getFilePath(DownloadRecord record) {
        return new File(record.getSavePath(), record.getSaveName()).getAbsolutePath();
    }

    DownloadTask createFreshTask(DownloadRecord record, TaskPoolConfig config) {
        DownloadTask2.SurDownloadTask createEngine = engineFactory.createFreshEngine(record, config,httpClient);
        return new DownloadTask(record, createEngine);
    }

    DownloadTask createResumeTask(DownloadRecord record, TaskPoolConfig config) {
        DownloadTask2.OtherDownloadTask resumeEngine = engineFactory.createResumeEngine(record, config,httpClient);
        return new DownloadTask(record, resumeEngine);
    }

}

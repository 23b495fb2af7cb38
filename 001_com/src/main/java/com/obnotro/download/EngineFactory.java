/*
 * Picks the engine type: SurDownloadTask for fresh downloads and OtherDownloadTask for resumed
 * ones, each built from the record, the pool config and the shared HTTP client.
 */
package com.obnotro.download;

import com.obnotro.download.bean.DownloadRecord;

import okhttp3.OkHttpClient;

public class EngineFactory {
    protected DownloadTask2.SurDownloadTask createFreshEngine(DownloadRecord record, TaskPoolConfig config,OkHttpClient client) {
        return new DownloadTask2.SurDownloadTask(record, config, client);
    }

    protected DownloadTask2.OtherDownloadTask createResumeEngine(DownloadRecord record, TaskPoolConfig config,OkHttpClient client) {
        return new DownloadTask2.OtherDownloadTask(record, config, client);
    }
}

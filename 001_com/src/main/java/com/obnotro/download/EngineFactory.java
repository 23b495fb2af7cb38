package com.obnotro.download;

import com.obnotro.download.bean.DownloadRecord;

import okhttp3.x;

public class EngineFactory {
    protected DownloadTask2.FreshDownloadTask createFreshEngine(DownloadRecord record, TaskPoolConfig config,x client) {
        return new DownloadTask2.FreshDownloadTask(record, config, client);
    }

    protected DownloadTask2.OtherDownloadTask createResumeEngine(DownloadRecord record, TaskPoolConfig config,x client) {
        return new DownloadTask2.OtherDownloadTask(record, config, client);
    }
}

/*
 * Wraps jobs from TaskBuilder in UploadTask objects bound to their record, and computes the key
 * under which UploadManager stores and finds a task.
 */
package com.obnotro.upload;

import com.obnotro.upload.bean.BackupRecord;
import com.obnotro.upload.bean.UploadRecord;

import java.io.File;

import okhttp3.OkHttpClient;

public class TaskFactory {
    private TaskBuilder taskBuilder;
    private OkHttpClient client;
    TaskFactory(OkHttpClient client){
        this.taskBuilder=new TaskBuilder();
        this.client=client;
    }
    /**
     * Backup records are keyed by the absolute path of save directory plus save name, so two
     * backup records for one file share a key. Other records are keyed by id, so id 42 gives "42".
     */
    String resolveKey(UploadRecord record) {
        if(record instanceof BackupRecord){
            return new File(record.getSavePath(),record.getSaveName()).getAbsolutePath(); //以文件路径作为判别
        }
        return record.get_id() + ""; //以id作为判别
    }

    /**
     * Overloads are picked by static type, so a BackupRecord held in an UploadRecord variable gets
     * this FileUpload version.
     */
    UploadTask<UploadRecord> createTask(UploadRecord record, UploadConfig config) {
        BaseUpload.FileUpload task=taskBuilder.createUploadTask(record, config, client);
        return new UploadTask<>(record, task);
    }

    UploadTask<BackupRecord>  createTask(BackupRecord record,UploadConfig config){
        BaseUpload.BackupUpload task=taskBuilder.createBackupTask(record, config, client);
        return new UploadTask<>(record,task);
    }
}

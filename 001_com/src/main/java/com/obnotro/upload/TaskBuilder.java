/*
 * Builds the two job kinds, FileUpload for plain records and BackupUpload for backup records,
 * handing each the record, the config and the shared HTTP client unchanged.
 */
package com.obnotro.upload;

import com.obnotro.upload.bean.BackupRecord;
import com.obnotro.upload.bean.UploadRecord;

import okhttp3.OkHttpClient;

public class TaskBuilder {
    public BaseUpload.FileUpload createUploadTask(UploadRecord record,UploadConfig config,OkHttpClient client){
        return new BaseUpload.FileUpload(record,config,client);
    }
    public BaseUpload.BackupUpload createBackupTask(BackupRecord record,UploadConfig config,OkHttpClient client){
        return new BaseUpload.BackupUpload(record,config,client);
    }
}

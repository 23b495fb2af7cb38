package com.obnotro.upload.bean;

public class BackupRecord extends UploadRecord {
}

package com.jd.upload;

public class UploadSyncHelper {
}

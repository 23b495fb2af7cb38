package com.jd.solroza.upload.limit;

public class UploadLimitServices {
}

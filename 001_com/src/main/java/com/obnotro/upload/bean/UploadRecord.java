package com.obnotro.upload.bean;

public class UploadRecord {
}

package com.obnotro.upload.bean;

public class UploadState {
}

package com.jd.upload;

public class UploadHttpHandler {
}

package com.obnotro.download.bean;

public class DownloadRecord {
}

package com.jd.hardware;

public class FileMonitorServices {
}

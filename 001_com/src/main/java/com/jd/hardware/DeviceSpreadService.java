package com.jd.hardware;

public class DeviceSpreadService {
}

package com.jd.upload;

public class MkDirParameters {
}

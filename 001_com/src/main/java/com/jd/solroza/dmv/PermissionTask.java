package com.jd.solroza.dmv;

public class PermissionTask {
}

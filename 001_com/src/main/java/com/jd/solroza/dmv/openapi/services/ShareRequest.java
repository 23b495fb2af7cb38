package com.jd.solroza.dmv.openapi.services;

public class ShareRequest {
}

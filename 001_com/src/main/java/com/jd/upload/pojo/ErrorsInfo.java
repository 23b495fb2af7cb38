package com.jd.upload.pojo;

import com.jd.solroza.services.http.HttpResult;

public class ErrorsInfo extends HttpResult {
}

package com.jd.solroza.push;

import com.jd.solroza.services.http.HttpResult;

public class PushResult extends HttpResult {
}

package com.jd.solroza.dmv.services;

import com.jd.solroza.services.http.HttpResult;

public class ReferrerResult extends HttpResult {
}

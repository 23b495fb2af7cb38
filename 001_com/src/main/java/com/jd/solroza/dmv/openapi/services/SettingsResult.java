package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

public class SettingsResult extends HttpResult {
}

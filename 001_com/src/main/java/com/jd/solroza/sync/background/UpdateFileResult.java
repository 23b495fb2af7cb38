package com.jd.solroza.sync.background;

import com.jd.solroza.services.http.HttpResult;

public class UpdateFileResult extends HttpResult {
}

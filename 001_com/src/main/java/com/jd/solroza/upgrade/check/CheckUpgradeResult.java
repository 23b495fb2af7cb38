package com.jd.solroza.upgrade.check;

import com.jd.solroza.services.http.HttpResult;

public class CheckUpgradeResult extends HttpResult {
}

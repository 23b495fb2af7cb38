package com.jd.solroza.upgrade.check;

public class CheckUpgradeRequest {
}

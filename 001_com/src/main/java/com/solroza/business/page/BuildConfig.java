package com.solroza.business.page;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package org.holoeverywhere;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

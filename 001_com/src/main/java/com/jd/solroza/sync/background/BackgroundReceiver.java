package com.jd.solroza.sync.background;

public class BackgroundReceiver {
}

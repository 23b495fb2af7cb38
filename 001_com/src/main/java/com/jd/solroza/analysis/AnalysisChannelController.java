package com.jd.solroza.analysis;

public class AnalysisChannelController {
}

package com.jd.solroza.services;

public class LoadingService {
}

package com.jd.solroza.login;

public class APIException {
}

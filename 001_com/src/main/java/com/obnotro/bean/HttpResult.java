package com.obnotro.bean;

import java.io.Serializable;

/**
 * Serializable base type for HTTP request results.
 */
public class HttpResult implements Serializable {
}

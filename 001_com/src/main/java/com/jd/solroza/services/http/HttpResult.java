/*
 * Empty serializable base type that parsers return and listeners receive.
 */
package com.jd.solroza.services.http;

import java.io.Serializable;

public class HttpResult implements Serializable{
   
}

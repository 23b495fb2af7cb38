/*
 * HttpResult that carries a Gson JsonReader, stored and returned as given without being read here.
 */
package com.jd.solroza.dmv.beans;

import com.google.gson.stream.JsonReader;
import com.jd.solroza.services.http.HttpResult;

public class JsonStreamResult extends HttpResult{
	
	private JsonReader reader;

	public JsonReader getReader() {
		return reader;
	}

	public void setReader(JsonReader reader) {
		this.reader = reader;
	}

}

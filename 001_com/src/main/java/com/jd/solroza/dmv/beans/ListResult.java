/*
 * HttpResult holding an untyped List that starts empty, so getInfos returns null only after
 * setInfos(null).
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

public class ListResult extends HttpResult{

	private List infos=new ArrayList();

	public List getInfos() {
		return infos;
	}
	public void setInfos(List infos) {
		this.infos = infos;
	}
	
}

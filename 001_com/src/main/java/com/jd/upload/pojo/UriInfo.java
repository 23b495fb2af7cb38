/*
 * ExistInfo subtype with no members of its own beyond serialVersionUID.
 */
package com.jd.upload.pojo;

public class UriInfo extends ExistInfo {

	private static final long serialVersionUID = 1L;

}

/*
 * ExistInfo subtype that adds no members beyond a serialVersionUID.
 */
package com.jd.upload.pojo;

public class OffsetInfo extends ExistInfo {

	private static final long serialVersionUID = 1L;
}

/*
 * Extends FileFather with a file's size text, star, delete and new-document flags, SVG page count,
 * meta value, full parent path and a separate-modified flag.
 */
package com.obnotro.bean;

import com.jd.solroza.dmv.beans.FileFather;

public class FileInfo extends FileFather {

	/**
	 * Stays null until it is set, while the primitive fields below start at false or 0.
	 */
	private String size;

	/**
	 * The flags and counts are primitives exposed through boxed getters, which therefore never
	 * return null. The Boolean and Integer setters unbox their argument, so passing null throws
	 * NullPointerException; setMetaV takes an int.
	 */
	private boolean star;
	private boolean delete;
	private int svgPageCount;
	private int metaV;
	private boolean newDoc;

	private String allParentid; // 全路径

	private boolean isSepModified;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Boolean getStar() {
		return star;
	}

	public void setStar(Boolean star) {
		this.star = star;
	}

	public Boolean getDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}

	public Integer getSvgPageCount() {
		return svgPageCount;
	}

	public void setSvgPageCount(Integer svgPageCount) {
		this.svgPageCount = svgPageCount;
	}

	public Integer getMetaV() {
		return metaV;
	}

	public void setMetaV(int metaV) {
		this.metaV = metaV;
	}

	public Boolean getNewDoc() {
		return newDoc;
	}

	public void setNewDoc(Boolean newDoc) {
		this.newDoc = newDoc;
	}

	public String getAllParentid() {
		return allParentid;
	}

	public void setAllParentid(String allParentid) {
		this.allParentid = allParentid;
	}

	public Boolean getIsSepModified() {
		return isSepModified;
	}

	public void setIsSepModified(Boolean isSepModified) {
		this.isSepModified = isSepModified;
	}

}

/*
 * A set of thirteen independent on/off permissions for one item, from share and create through
 * copy and preview, carried through the imported HttpResult type. The only constructor sets all
 * thirteen flags to one value, and each setter then changes a single flag without touching the
 * others.
 */
package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

public class PermissionInfo extends HttpResult{
	/**
	 * The class declares only a one-argument constructor, so Java supplies no no-argument one, and
	 * every new PermissionInfo must pass defValue.
	 */
	private boolean share = false;
	private boolean create = false;
	private boolean remove = false;
	private boolean link = false;
	private boolean rename = false;
	private boolean edit = false;
	private boolean download = false;
	private boolean recover = false;
	private boolean move = false;
	private boolean upload = false;
	/**
	 * This is a boolean permission, unlike the String version field in CipherStorageKeyResult.
	 */
	private boolean version = false;
	private boolean copy = false;
	private boolean preview = false;
	
	/**
	 * Sets every permission to the given value.
	 */
	public PermissionInfo(boolean defValue) {
		// The false initializers run first and are then overwritten here, so the starting state
		// depends only on defValue. For example, new PermissionInfo(true) followed by
		// setRemove(false) leaves twelve flags true and remove false.
		this.share = defValue;
		this.create = defValue;
		this.remove = defValue;
		this.link = defValue;
		this.rename = defValue;
		this.edit = defValue;
		this.download = defValue;
		this.recover = defValue;
		this.move = defValue;
		this.upload = defValue;
		this.version = defValue;
		this.copy = defValue;
		this.preview = defValue;
	}
	
	
	public boolean isPreview() {
		return preview;
	}


	public void setPreview(boolean preview) {
		this.preview = preview;
	}


	public boolean isShare() {
		return share;
	}
	public void setShare(boolean share) {
		this.share = share;
	}
	
	public boolean isCreate() {
		return create;
	}
	public void setCreate(boolean create) {
		this.create = create;
	}
	public boolean isRemove() {
		return remove;
	}
	public void setRemove(boolean remove) {
		this.remove = remove;
	}
	public boolean isLink() {
		return link;
	}
	public void setLink(boolean link) {
		this.link = link;
	}
	public boolean isRename() {
		return rename;
	}
	public void setRename(boolean rename) {
		this.rename = rename;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public boolean isRecover() {
		return recover;
	}
	public void setRecover(boolean recover) {
		this.recover = recover;
	}
	public boolean isMove() {
		return move;
	}
	public void setMove(boolean move) {
		this.move = move;
	}
	public boolean isUpload() {
		return upload;
	}
	public void setUpload(boolean upload) {
		this.upload = upload;
	}
	public boolean isVersion() {
		return version;
	}
	public void setVersion(boolean version) {
		this.version = version;
	}
	public boolean isCopy() {
		return copy;
	}
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	
	
	
}

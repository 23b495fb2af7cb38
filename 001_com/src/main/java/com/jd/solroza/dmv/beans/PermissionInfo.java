/*
 * Holds fifteen boolean permissions for one item, one per operation such as share, rename,
 * download or lock, each with an is/set pair, and extends HttpResult. The only constructor sets
 * all fifteen to one value. So new PermissionInfo(true) grants everything, and a caller then
 * clears single flags, for example with setLock(false).
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

public class PermissionInfo extends HttpResult {
	
     /**
      * Runs after the field initializers below, so the argument always replaces their false
      * defaults.
      */
     public PermissionInfo(boolean defultBoolean){
    	 this.share=defultBoolean;
    	 this.create=defultBoolean;
    	 this.remove=defultBoolean;
    	 this.link=defultBoolean;
    	 this.rename=defultBoolean;
    	 this.resize=defultBoolean;
    	 this.download=defultBoolean;
    	 this.recover=defultBoolean;
    	 this.move=defultBoolean;
    	 this.upload=defultBoolean;
    	 this.version=defultBoolean;
    	 this.copy=defultBoolean;
    	 this.editpreview=defultBoolean;
    	 this.preview=defultBoolean;
    	 this.lock = defultBoolean;
     }
       
	private boolean share = false;
	private boolean create = false;
	private boolean remove = false;
	private boolean link = false;
	private boolean rename = false;
	private boolean resize = false;
	private boolean download = false;
	private boolean recover = false;
	private boolean move = false;
	private boolean upload = false;
	/**
	 * A permission flag, unrelated to the version string that FileInfo holds.
	 */
	private boolean version = false;
	private boolean copy = false;
	private boolean editpreview = false;
	private boolean preview = false;
	private boolean lock = false;
	
	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * Separate from FileInfo's fileLock record; setting this changes no lock state on any file.
	 */
	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isEditpreview() {
		return editpreview;
	}

	public void setEditpreview(boolean editpreview) {
		this.editpreview = editpreview;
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

	public boolean isResize() {
		return resize;
	}

	public void setResize(boolean resize) {
		this.resize = resize;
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

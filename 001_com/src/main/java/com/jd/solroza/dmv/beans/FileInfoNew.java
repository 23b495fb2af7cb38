/*
 * Parcelable file record with FileInfo's size, flag and version fields plus id, name, times,
 * creator, parent and a shared flag, as plain fields with accessors. Writing to a Parcel is driven
 * by reflection over public getters rather than by naming fields. The CREATOR supplies the
 * instances and arrays Android requests.
 */
package com.jd.solroza.dmv.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;

public class FileInfoNew implements Parcelable {
	private static final long serialVersionUID = 1L;
	public static final Creator<FileInfoNew> CREATOR = new Creator<FileInfoNew>() {

		@Override
		public FileInfoNew createFromParcel(Parcel source) {
			
			return new FileInfoNew();
		}

		@Override
		public FileInfoNew[] newArray(int size) {
			return new FileInfoNew[size];
		}
	};
	private String id;
	private String name;
	private String createTime; 
	private String modifiedTime;
	private String creator;
	private ParentInfo parent;
	private String size;
	private Boolean star;
	private Boolean delete;
	private Integer svgPageCount;
	private Integer metaV;
	private String  digest;
	private String  version;
	private Boolean newDoc;
	private String  allParentid;
	private Boolean isSepModified;
    /**
     * Primitive and false by default. Its accessor is named isShared, so the get-prefix scan in
     * writeToParcel does not visit it.
     */
    private boolean isShared=false;
	
	
	
	public boolean isShared() {
		return isShared;
	}
	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public ParentInfo getParent() {
		return parent;
	}
	public void setParent(ParentInfo parent) {
		this.parent = parent;
	}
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
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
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
	@Override
	public int describeContents() {
		return 0;
	}
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 
		 // Walks every public method whose name starts with get, inherited ones included. It picks
		 // a Parcel write by comparing the text of each method's generic return type with fixed
		 // names, and a method that matches none of them is not written.
		 Method[] ms =this.getClass().getMethods();
		 // Boolean results are gathered into five slots and written as one array after the loop. A
		 // getter that throws, returns null for an unboxed type or would fill a sixth slot is
		 // skipped by the empty catch.
		 boolean[] boolarray = new boolean[5];
		 int a = 0;
		 for (Method mm : ms) {
			 if (mm.getName().startsWith("get")) {
				String returntype=mm.getGenericReturnType().toString();
				try {
					if (returntype.equals("String")) {
						dest.writeString((String) mm.invoke(this,
								(Object[]) null));
					} else if (returntype.equals("Integer")) {
						dest.writeInt((Integer) mm
								.invoke(this, (Object[]) null));
					} else if (returntype.equals("ParentInfo")) {
						dest.writeSerializable((ParentInfo) mm.invoke(this,
								(Object[]) null));
					} else if (returntype.equals("boolean") || returntype.equals("Boolean")) {
						
						boolarray[a++] = (Boolean) mm.invoke(this,(Object[]) null);
						
					}
				} catch (Exception e) {	}
			}
		 }
		 // When no boolean was collected the array is left out, so the parcel ends after the last
		 // single value.
		 if (a != 0) {
			 dest.writeBooleanArray(boolarray);
		 }
	 }

}

/*
 * Describes one receiver of a share as a mutable bean, kept in ShareFileInfo's receiver list. Its
 * equals method decides identity from a subset of fields, so list lookups such as contains or
 * remove can match a separately built receiver with the same identity.
 */
package com.obnotro.bean3;

/**
 * 共享对象
 */
public class ShareReceiver implements BaseBean {

	private int sharefileIsWithGrant;// 共享授权
	private String sharefileReceiverId;// 共享ID
	private String sharefileReceiverName;// 共享名
	private int sharefileReceiverType; // 共享类型
	private String sharefileRoleId;// 共享角色
	private int sharefileHasChild;// hasChild

	/**
	 * Compares only the receiver id, type and name. Role, grant and has-child values are ignored,
	 * so two receivers that differ only in role are equal. A null or non-ShareReceiver argument
	 * returns false through instanceof. Otherwise the argument's id and name are dereferenced
	 * first, so both must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ShareReceiver)) {
			return false;
		}
		ShareReceiver receiver = (ShareReceiver) o;
		return receiver.getSharefileReceiverId().equals(getSharefileReceiverId())
				&& receiver.getSharefileReceiverType() == getSharefileReceiverType()
				&& receiver.getSharefileReceiverName().equals(getSharefileReceiverName());
	}

	public int getSharefileHasChild() {
		return sharefileHasChild;
	}

	public void setSharefileHasChild(int sharefileHasChild) {
		this.sharefileHasChild = sharefileHasChild;
	}

	public int getSharefileIsWithGrant() {
		return sharefileIsWithGrant;
	}

	public void setSharefileIsWithGrant(int sharefileIsWithGrant) {
		this.sharefileIsWithGrant = sharefileIsWithGrant;
	}

	public String getSharefileReceiverId() {
		return sharefileReceiverId;
	}

	public void setSharefileReceiverId(String sharefileReceiverId) {
		this.sharefileReceiverId = sharefileReceiverId;
	}

	public String getSharefileReceiverName() {
		return sharefileReceiverName;
	}

	public void setSharefileReceiverName(String sharefileReceiverName) {
		this.sharefileReceiverName = sharefileReceiverName;
	}

	public int getSharefileReceiverType() {
		return sharefileReceiverType;
	}

	public void setSharefileReceiverType(int sharefileReceiverType) {
		this.sharefileReceiverType = sharefileReceiverType;
	}

	public String getSharefileRoleId() {
		return sharefileRoleId;
	}

	public void setSharefileRoleId(String sharefileRoleId) {
		this.sharefileRoleId = sharefileRoleId;
	}

}

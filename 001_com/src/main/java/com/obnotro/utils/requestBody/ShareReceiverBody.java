/*
 * Each receiver is filled in through setters; fields left unset stay null, or 0 for hasChild, and
 * nothing here requires any one of deptId, orgId or userId.
 */
package com.obnotro.utils.requestBody;

/**
 * 共享的接收者：部门、组织或用户，及其角色（请求体）
 */
public class ShareReceiverBody {

    private int hasChild;
    private String sharefileRoleId;
    private String deptId;
    private String orgId;
    private String userId;

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }

    public void setSharefileRoleId(String sharefileRoleId) {
        this.sharefileRoleId = sharefileRoleId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

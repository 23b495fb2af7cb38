/*
 * Holds an id string and a nullable login-sync flag as a serializable bean.
 */
package com.obnotro.bean3;

/**
 * 广播登录解析需要的数据
 */
public class AdLoginResultInfo implements BaseBean {

    private String id;

    /**
     * Declared as Boolean, so it reads null until set, and unboxing that null into a boolean
     * throws NullPointerException.
     */
    private Boolean loginSyncActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getLoginSyncActive() {
        return loginSyncActive;
    }

    public void setLoginSyncActive(Boolean loginSyncActive) {
        this.loginSyncActive = loginSyncActive;
    }
}

package com.obnotro.bean3;

/**
 * 部门或用户（选择共享接收者时的列表项）
 */
public class SimpleUserInfo implements BaseBean {

    private String id;
    private String name;
    private int type;
    private int isRoot;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }
}

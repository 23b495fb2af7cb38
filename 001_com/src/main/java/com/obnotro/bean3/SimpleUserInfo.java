/*
 * A department or user entry in a recipient list, holding an id, a name, an int type and an int
 * isRoot value.
 */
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

    /** The same department or user, whichever list or screen the item came from (selections are kept by contains/remove). */
    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleUserInfo && id != null && id.equals(((SimpleUserInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals, so hash-based sets keep one entry per id. For example,
        // two items with id "d1" but different names hash alike and count as one.
        return id == null ? 0 : id.hashCode();
    }
}

/*
 * A sharing role with an id, a name, a privs string and an int type. id and type can only be read,
 * while name and privs can also be changed.
 */
package com.obnotro.bean3;

/**
 * 共享角色
 */
public class RoleInfo implements BaseBean {

    private String id;
    private String name;
    private String privs;
    private int type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrivs() {
        return privs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivs(String privs) {
        this.privs = privs;
    }

    public int getType() {
        return type;
    }
}

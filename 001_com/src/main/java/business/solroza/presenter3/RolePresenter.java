/*
 * Declares the abstract operations of a role-choosing screen: reload, set the title, set the tab,
 * confirm and cancel. It also holds an inner RolePair bean that keeps a selected and a default
 * RoleInfo side by side.
 */
package business.solroza.presenter3;

import com.obnotro.bean3.RoleInfo;

public abstract class RolePresenter {

    public abstract void reload();

    public abstract void setTitle(String cacheTitle);

    public abstract void confirm();

    public abstract void cancel();

    public abstract void setTab(int tab);

    /**
     * An inner, non-static class, so a RolePair can only be created through an enclosing
     * RolePresenter instance.
     */
    public class RolePair {
        private RoleInfo selectedRole, defaultRole;

        public RoleInfo getSelectedRole() {
            return selectedRole;
        }

        public void setSelectedRole(RoleInfo selectedRole) {
            this.selectedRole = selectedRole;
        }

        public RoleInfo getDefaultRole() {
            return defaultRole;
        }

        public void setDefaultRole(RoleInfo defaultRole) {
            this.defaultRole = defaultRole;
        }
    }
}

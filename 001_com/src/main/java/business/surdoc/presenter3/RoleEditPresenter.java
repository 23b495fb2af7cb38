/*
 * Keeps a RolePair whose selected role is the one passed in, or null for a new role, and whose
 * default role is the role being edited. setTab flips one privilege character and redraws.
 * setTitle names the role and saves it through the create or update model. cancel shows a delete
 * dialog, and confirm revokes the role. Both network paths show progress while running, stop at
 * the activity's STOP event, and on success end the activity through finishWith. Errors show a
 * dialog and leave the page open.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import business.solroza.dialog.DeleteRoleDialog;
import business.solroza.model.GroupRoleModelImp;
import business.solroza.model.RoleModel2;
import business.solroza.model.RoleModelImp2;
import business.solroza.model.ShareTokenModel;
import business.solroza.model.ShareTokenModelImp;
import business.solroza.presenter3.RolePresenter;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.view3.ListView;

import com.obnotro.bean3.RoleInfo;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Creates, edits and deletes a custom share role. Result 1 hands back the saved role, result 2 the deleted one.
 */
public class RoleEditPresenter extends RolePresenter {

    private ListView<RolePair> view;
    private RolePair pair;
    private RoleModel2 createModel;
    private RoleModel2 updateModel;
    private ShareTokenModel deleteModel;

    public RoleEditPresenter(ListView<RolePair> view, RoleInfo role) {
        this.view = view;
        pair = new RolePair();
        pair.setSelectedRole(role);
        // For an existing role, the edited role is the same object as the selected one, so setTab
        // and setTitle change it in place. A new role starts with an empty name and no privileges.
        RoleInfo edited = role;
        if (edited == null) {
            edited = new RoleInfo();
            edited.setName("");
            edited.setPrivs(PrivilegeUtils.getNoPrivs());
        }
        pair.setDefaultRole(edited);
        createModel = new GroupRoleModelImp();
        updateModel = new RoleModelImp2();
        deleteModel = new ShareTokenModelImp();
    }

    @Override
    public void reload() {
        // Redraws with the current pair; no request is made.
        view.showData(pair);
    }

    /**
     * Switches the privilege at this position of PrivilegeUtils.operations on or off.
     */
    @Override
    public void setTab(int tab) {
        RoleInfo role = pair.getDefaultRole();
        // Type 1 roles are left as they are: privilege taps are ignored and the view is not
        // redrawn.
        if (role.getType() == 1) {
            return;
        }
        // The operation's code is used as a character index into privs. For example, code 3 turns
        // privs.charAt(3) to '0' when hasFlag reports it set, and to '1' otherwise. A code at or
        // past the string's length makes setCharAt throw.
        int flag = PrivilegeUtils.operations.get(tab).getCode();
        StringBuilder privs = new StringBuilder(role.getPrivs());
        privs.setCharAt(flag, PrivilegeUtils.hasFlag(role.getPrivs(), flag) ? '0' : '1');
        role.setPrivs(privs.toString());
        view.showData(pair);
    }

    /**
     * Saves the role under this name.
     */
    @Override
    public void setTitle(String name) {
        final RoleInfo role = pair.getDefaultRole();
        role.setName(name);
        // A null selected role means the page was opened for a new role. In that case the create
        // model gets no id and 0 as its last argument; an existing role goes to the update model
        // with its id and the current time in milliseconds.
        Observable<RoleInfo> request = pair.getSelectedRole() == null
                ? createModel.getRole(null, role.getName(), role.getPrivs(), "", 0)
                : updateModel.getRole(role.getId(), role.getName(), role.getPrivs(), "", System.currentTimeMillis());
        // Binding until STOP drops the request if the activity stops first, so no progress change
        // or result arrives after that.
        request.compose(view.getLifecycleProvider().<RoleInfo>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<RoleInfo>computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Consumer<RoleInfo>() {
                    @Override
                    public void accept(RoleInfo saved) throws Exception {
                        view.showProgress(false);
                        finishWith(1, saved == null ? role : saved);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showProgress(false);
                        view.showErrorDialog(true, throwable);
                    }
                });
    }

    /**
     * Asks whether to delete the role; the dialog's OK calls confirm().
     */
    @Override
    public void cancel() {
        // Only an existing role can be deleted; for a new role, cancel does nothing.
        if (pair.getSelectedRole() != null) {
            view.showDialogFragment(DeleteRoleDialog.newInstance(pair.getSelectedRole()));
        }
    }

    @Override
    public void confirm() {
        // Kept final so the success callback can hand back this same role object after the revoke.
        final RoleInfo role = pair.getSelectedRole();
        deleteModel.revokeShareToken(role.getId())
                .compose(view.getLifecycleProvider().<String>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<String>computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String id) throws Exception {
                        view.showProgress(false);
                        // The deleted role, not the id returned by the server, goes back with the
                        // result.
                        finishWith(2, role);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showProgress(false);
                        view.showErrorDialog(true, throwable);
                    }
                });
    }

    /**
     * Setting the result and finishing happen together, so the activity closes right after each
     * successful save or delete.
     */
    private void finishWith(int resultCode, RoleInfo role) {
        Intent data = new Intent();
        data.putExtra("BUNDLE_ROLE", role);
        view.setResult(resultCode, data);
        view.finish();
    }
}

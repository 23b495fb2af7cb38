/*
 * Lets the user pick people from a paged user search and hands them back with a role to the
 * calling screen. loadUsers fetches a page through the search model and merges it into the shared
 * UserListState. bindItem draws each row's checked state from the selected list and toggles it on
 * tap. confirm packs the role and the selection into a result Intent and closes the view. A reset
 * load must succeed before any paging load, because paging reads the page number from the stored
 * result.
 */
package business.surdoc.presenter3;

import android.content.Intent;
import android.view.View;

import business.solroza.model.UserSearchModel;
import business.solroza.model.UserSearchModelImp;
import business.solroza.view3.GenericView;
import business.solroza.view3.ItemHolder;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.bean3.UserResult;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class UserSelectPresenter extends BaseUserPresenter {

    private GenericView<UserListState> view;
    private UserListState state;
    private UserSearchModel searchModel;
    private RoleInfo role;
    /**
     * Keeps the caller's list when one is given, so taps change that list in place; a null
     * argument is replaced by a new empty list.
     */
    private ArrayList<SimpleUserInfo> selected;
    private String keyword = "";

    public UserSelectPresenter(GenericView<UserListState> view, RoleInfo role, ArrayList<SimpleUserInfo> selected) {
        this.view = view;
        this.role = role;
        this.selected = selected == null ? new ArrayList<SimpleUserInfo>() : selected;
        this.state = new UserListState();
        this.searchModel = new UserSearchModelImp();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void loadUsers(final boolean reset) {
        // A reset asks for page 1; otherwise it asks for the page after the stored one, so a
        // stored page 2 requests "3". The non-reset branch needs a stored page result.
        final int pageNum = reset ? 1 : state.getPageResult().getPageNum() + 1;
        searchModel.searchUsers(keyword, pageNum + "")
                .compose(view.getLifecycleProvider().<PageResult<UserResult>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<PageResult<UserResult>>computationMainTransformer())
                .subscribe(new Consumer<PageResult<UserResult>>() {
                    @Override
                    public void accept(PageResult<UserResult> result) throws Exception {
                        // A reset replaces the stored page. A later page keeps the stored list and
                        // appends the new rows to it, while the total and page number come from
                        // the response.
                        if (reset) {
                            state.setPageResult(result);
                        } else {
                            state.getPageResult().setTotal(result.getTotal());
                            state.getPageResult().setPageNum(result.getPageNum());
                            state.getPageResult().getList().addAll(result.getList());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showProgress(false);
                        view.showErrorDialog(true, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // The view is handed the state only on completion, after the merge has
                        // been done.
                        view.showProgress(false);
                        view.showData(state);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Progress shows from subscription until an error or completion hides it.
                        view.showProgress(true);
                    }
                });
    }

    /**
     * Scans the list and compares ids with equals, returning the first match or null; the row's id
     * must not be null.
     */
    private SimpleUserInfo findSelected(UserResult user) {
        for (SimpleUserInfo info : selected) {
            if (user.getId().equals(info.getId())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void bindItem(ItemHolder holder, int position, final UserResult user) {
        // Level 0 marks a selected row and level 1 an unselected one.
        holder.checkView.getDrawable().setLevel(findSelected(user) != null ? 0 : 1);
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at tap time, since the selection may have changed after the row
                // was bound.
                SimpleUserInfo info = findSelected(user);
                if (info != null) {
                    selected.remove(info);
                } else {
                    info = new SimpleUserInfo();
                    info.setId(user.getId());
                    info.setName(user.getRealName());
                    info.setType(3);
                    selected.add(info);
                }
                // Passes the same state back to the view so rows are redrawn against the new
                // selection.
                view.showData(state);
            }
        });
        holder.openButton.setVisibility(View.GONE);
        holder.nameView.setText(user.getRealName());
    }

    @Override
    public void confirm() {
        Intent data = new Intent();
        data.putExtra("BUNDLE_ROLE", role);
        data.putExtra("BUNDLE_RECEIVERS", selected);
        view.setResult(1, data);
        view.finish();
    }
}

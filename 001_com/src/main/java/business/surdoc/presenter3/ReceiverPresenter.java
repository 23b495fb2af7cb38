/*
 * Lets the user pick share receivers for one role by drilling through a user and department tree.
 * A ReceiverStack tracks the path of opened groups, and each change to it (push, pop, truncate)
 * reloads page 1 of the children of the top entry; loadMore appends the next page. The selection
 * is an ArrayList toggled by list rows and exchanged with the search and results screens through
 * BUNDLE_RECEIVERS. loadReceivers converts it into ShareReceiver objects and returns them with
 * result code 1.
 */
package business.surdoc.presenter3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import business.surdoc.ReceiverResultListActivity;
import business.surdoc.SearchUserActivity;
import business.solroza.model.UserDeptListModel;
import business.solroza.model.UserDeptListModelImp;
import business.solroza.view3.BaseView;
import business.solroza.view3.ItemHolder;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.ShareReceiver;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ReceiverPresenter extends ReceiverSelectPresenter {

    private BaseView<ReceiverSelectState> view;
    private ReceiverSelectState state;
    private UserDeptListModel receiverService;

    /**
     * The role must be non-null because its name becomes the title. The stack starts empty, so a
     * receiver must be pushed before any fetch, since fetchReceivers peeks at the top.
     */
    public ReceiverPresenter(BaseView<ReceiverSelectState> view, RoleInfo role, ArrayList<SimpleUserInfo> selected) {
        this.view = view;
        state = new ReceiverSelectState();
        state.setPage(new PageResult<SimpleUserInfo>());
        state.setStack(new ReceiverStack());
        state.setSelected(selected);
        state.setRole(role);

        this.receiverService = new UserDeptListModelImp();
        this.view.setTitle(role.getName());
    }

    @Override
    public void loadReceivers() {
        // Emits the current selection once and converts it; delivery goes through RxUtils'
        // transformer and stops at ActivityEvent.STOP.
        Observable.just(state.getSelected())
                .map(new Function<List<SimpleUserInfo>, ArrayList<ShareReceiver>>() {
                    @Override
                    public ArrayList<ShareReceiver> apply(List<SimpleUserInfo> selected) throws Exception {
                        ArrayList<ShareReceiver> list = new ArrayList<>();

                        for (SimpleUserInfo info : selected) {
                            ShareReceiver receiver = new ShareReceiver();
                            receiver.setSharefileReceiverName(info.getName());
                            receiver.setSharefileRoleId(state.getRole().getId());
                            // Every receiver gets the role id, hasChild 1 and withGrant 1,
                            // whatever the user's type.
                            receiver.setSharefileHasChild(1);
                            receiver.setSharefileIsWithGrant(1);
                            receiver.setSharefileReceiverId(info.getId());

                            // Types 1 and 3 are copied as the receiver type; any other type leaves
                            // it unset.
                            if (info.getType() == 1) {
                                receiver.setSharefileReceiverType(1);
                            } else if (info.getType() == 3) {
                                receiver.setSharefileReceiverType(3);
                            }
                            list.add(receiver);
                        }

                        return list;
                    }
                })
                .compose(view.getActivity().<ArrayList<ShareReceiver>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<ArrayList<ShareReceiver>>computationMainTransformer())
                .subscribe(new Consumer<ArrayList<ShareReceiver>>() {
                    @Override
                    public void accept(ArrayList<ShareReceiver> receivers) throws Exception {
                        Intent intent = new Intent();
                        intent.putExtra("BUNDLE_ROLE", state.getRole());
                        intent.putExtra("BUNDLE_RECEIVERS", receivers);
                        // Result code 1 carries the role and the converted receivers under
                        // BUNDLE_ROLE and BUNDLE_RECEIVERS.
                        view.setResult(1, intent);
                        view.finish();
                    }
                });
    }

    /**
     * The search and results screens both receive the role and the current selection and are
     * started with request code 2. onActivityResult reads the updated selection back.
     */
    @Override
    public void openSearch() {
        Intent intent = new Intent(view.getActivity(), SearchUserActivity.class);
        intent.putExtra("BUNDLE_ROLE", state.getRole());
        intent.putExtra("BUNDLE_RECEIVERS", state.getSelected());
        view.getActivity().startActivityForResult(intent, 2);
    }

    @Override
    public void openResults() {
        Intent intent = new Intent(view.getActivity(), ReceiverResultListActivity.class);
        intent.putExtra("BUNDLE_ROLE", state.getRole());
        intent.putExtra("BUNDLE_RECEIVERS", state.getSelected());
        view.getActivity().startActivityForResult(intent, 2);
    }

    @Override
    public boolean onBackPressed() {
        // While deeper than the root, back pops one level and returns false to mark it handled. At
        // the root it returns true.
        if (currentStack().size() > 1) {
            popReceiver();
            return false;
        }
        return true;
    }

    @Override
    public void truncateTo(int position) {
        // Keeps entries 0 through position, removing from the live list that getReceivers returns.
        // With 4 entries and position 1, bound is 2, which leaves the root and entry 1 as the new
        // top. A position at or past the top gives a bound of zero or less and removes nothing,
        // but the list still reloads.
        int bound = currentStack().size() - position - 1;
        for (int i = 0; i < bound; i++) {
            List<SimpleUserInfo> receivers = currentStack().getReceivers();
            currentStack().getReceivers().remove(receivers.size() - 1);
        }
        fetchReceivers(true);
    }

    @Override
    public void addReceiver(SimpleUserInfo receiver) {
        currentStack().push(receiver);
        fetchReceivers(true);
    }

    public void popReceiver() {
        currentStack().pop();
        fetchReceivers(true);
    }

    @Override
    public void reload() {
        fetchReceivers(true);
    }

    @Override
    public void loadMore() {
        fetchReceivers(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than a cancel replaces the selection with the extra, whatever the
        // request code, so data must then be non-null.
        if(resultCode == Activity.RESULT_CANCELED){
            return;
        }

        ArrayList<SimpleUserInfo> selected = (ArrayList<SimpleUserInfo>) data.getSerializableExtra("BUNDLE_RECEIVERS");
        state.setSelected(selected);
    }

    @Override
    public void bindItem(ItemHolder holder, int position, final SimpleUserInfo item) {
        // Drawable level 0 marks a selected row and 1 an unselected one; contains depends on
        // SimpleUserInfo equality.
        holder.checkView.getDrawable().setLevel(state.getSelected().contains(item) ? 0 : 1);
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click toggles membership in the shared selected list and redraws the whole
                // state.
                if (state.getSelected().contains(item)) {
                    state.getSelected().remove(item);
                } else {
                    state.getSelected().add(item);
                }
                refreshView();
            }
        });

        // Only type 1 entries are groups that can be opened; opening one pushes it and reloads its
        // children.
        holder.openButton.setVisibility(isGroupReceiver(item) ? View.VISIBLE : View.GONE);
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupReceiver(item)) {
                    addReceiver(item);
                }
            }
        });
        holder.nameView.setText(item.getName());
    }

    private void refreshView() {
        view.showData(state);
    }

    private ReceiverStack currentStack() {
        return state.getStack();
    }

    private boolean isGroupReceiver(SimpleUserInfo info) {
        return info.getType() == 1;
    }

    /**
     * The page number lives in two places: state.pageNum, which is sent to the service, and the
     * page's own pageNum, which the next page is computed from. A reset sends page 1; loadMore
     * sends the last result's pageNum plus 1, for example 3 after page 2.
     */
    private void fetchReceivers(final boolean reset) {

        if (reset) {
            state.setPageNum(1);
        } else {
            state.setPageNum(state.getPage().getPageNum() + 1);
        }

        receiverService
                .fetchUserDeptList(currentStack().peek().getId(), state.getPageNum() + "")
                .compose(view.getActivity().<PageResult<SimpleUserInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<PageResult<SimpleUserInfo>>computationMainTransformer())
                .subscribe(new Consumer<PageResult<SimpleUserInfo>>() {
                    @Override
                    public void accept(PageResult<SimpleUserInfo> result) throws Exception {
                        //如果当前是顶层列表则将首元素替换为根组织
                        if (currentStack().size() == 1) {
                            // Only the first item with isRoot 1 is used. It replaces the stack's
                            // single entry and is removed from the list, so it is not shown as a
                            // child.
                            SimpleUserInfo root = null;
                            for (SimpleUserInfo info : result.getList()) {
                                if (info.getIsRoot() == 1) {
                                    root = info;
                                    break;
                                }
                            }
                            if (root != null) {
                                currentStack().pop();
                                currentStack().push(root);
                                result.getList().remove(root);
                            }
                        }
                        // A reset replaces the whole page object; otherwise the total and page
                        // number are updated and the new items are appended to the existing list.
                        if (reset) {
                            state.setPage(result);
                        } else {
                            state.getPage().setTotal(result.getTotal());
                            state.getPage().setPageNum(result.getPageNum());
                            state.getPage().getList().addAll(result.getList());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Error and completion both hide progress and redraw; an error leaves the
                        // page state as it was.
                        view.showProgress(false);
                        refreshView();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                        refreshView();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }
}

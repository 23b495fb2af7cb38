/*
 * Lets the user pick receivers for one role from a fixed list. The given users form the only page,
 * a separate copy of that list tracks the current selection, and tapping a row adds or removes
 * that user in the copy. loadReceivers returns the role and the selected users with result code 1
 * and finishes the screen. Search, paging, result handling and truncation do nothing here.
 */
package business.solroza.presenter3;

import android.content.Intent;
import android.view.View;

import business.solroza.view3.BaseView;
import business.solroza.view3.ItemHolder;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import business.surdoc.presenter3.ReceiverSelectPresenter;

public class UserSelectPresenterImp extends ReceiverSelectPresenter {

    private BaseView<ReceiverSelectState> view;
    private ReceiverSelectState state;

    /**
     * Sets the view title from the role, so role must not be null. The page and the selection
     * start with the same users.
     */
    public UserSelectPresenterImp(BaseView<ReceiverSelectState> view, RoleInfo role, ArrayList<SimpleUserInfo> receivers) {
        this.view = view;
        state = new ReceiverSelectState();
        state.setPage(new PageResult<SimpleUserInfo>());
        state.getPage().setList(receivers);
        state.setStack(new ReceiverStack());
        //scope selected not same with children
        state.setSelected((ArrayList<SimpleUserInfo>) receivers.clone());
        state.setRole(role);
        view.setTitle(role.getName());
    }

    @Override
    public void openSearch() {
    }

    @Override
    public void openResults() {

    }

    @Override
    public void loadMore() {
//no more to load
    }

    @Override
    public void reload() {
        view.showData(state);
    }

    @Override
    public void addReceiver(SimpleUserInfo user) {
        //no this method
    }

    /**
     * Sets drawable level 0 for a selected user and 1 otherwise. contains and remove rely on
     * SimpleUserInfo.equals. Each click toggles the user in the selection and passes the whole
     * state to the view again.
     */
    @Override
    public void bindItem(ItemHolder holder, final int position, final SimpleUserInfo user) {
        holder.checkView.getDrawable().setLevel(state.getSelected().contains(user) ? 0 : 1);
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.getSelected().contains(user)) {
                    state.getSelected().remove(user);
                } else {
                    state.getSelected().add(user);
                }
                view.showData(state);
            }
        });
        // The open button is hidden for every row.
        holder.openButton.setVisibility(View.GONE);
        holder.nameView.setText(user.getName());
    }

    /**
     * Always returns true without changing any state.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
//no this method
    }

    @Override
    public void truncateTo(int endIndex) {
//no truncate
    }

    /**
     * Emits the selection list once, bound to the STOP event. On the main thread it puts the role
     * and that list into a new Intent under BUNDLE_ROLE and BUNDLE_RECEIVERS, sets it as the
     * result with code 1 and finishes.
     */
    @Override
    public void loadReceivers() {
        Observable.just(state.getSelected()).compose(view.getLifecycleProvider().<ArrayList<SimpleUserInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<ArrayList<SimpleUserInfo>>computationMainTransformer())
                .subscribe(new Consumer<ArrayList<SimpleUserInfo>>() {
                    @Override
                    public void accept(ArrayList<SimpleUserInfo> receivers) throws Exception {
                        Intent data = new Intent();
                        data.putExtra("BUNDLE_ROLE", state.getRole());
                        data.putExtra("BUNDLE_RECEIVERS", receivers);
                        view.setResult(1, data);
                        view.finish();
                    }
                });
    }
}

package business.surdoc.presenter3;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.UserResult;

/**
 * Finds users by name and picks them as share receivers.
 */
public abstract class BaseUserPresenter implements ItemBinder<UserResult> {

    public abstract void setKeyword(String keyword);

    /**
     * @param reset true: a new search, false: the next page
     */
    public abstract void loadUsers(boolean reset);

    public abstract void confirm();

    public static class UserListState {
        private PageResult<UserResult> pageResult = new PageResult<>();

        public PageResult<UserResult> getPageResult() {
            return pageResult;
        }

        public void setPageResult(PageResult<UserResult> pageResult) {
            this.pageResult = pageResult;
        }
    }
}

/*
 * Defines the receiver picker contract: list binding plus navigation, paging, search and result
 * handling. It also holds two non-static inner holders, the screen state and a list-backed stack
 * of opened groups.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.SimpleUserInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ReceiverSelectPresenter implements ItemBinder<SimpleUserInfo> {
    public abstract void loadReceivers();

    public abstract void openSearch();

    public abstract void openResults();

    public abstract boolean onBackPressed();

    public abstract void reload();

    public abstract void loadMore();

    /**
     * In ReceiverPresenter, index counts stack entries from the root at 0, and the entries above
     * it are dropped.
     */
    public abstract void truncateTo(int index);

    public abstract void addReceiver(SimpleUserInfo forWard);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);


    public class ReceiverSelectState {

        /**
         * The page number sent with the next request; kept apart from the page's own page number.
         */
        private int pageNum;
        /**
         * These fields are package-visible, so code in the same package can read them without the
         * accessors.
         */
        RoleInfo role;
        PageResult<SimpleUserInfo> page;
        ReceiverStack stack;
        ArrayList<SimpleUserInfo> selected;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public RoleInfo getRole() {
            return role;
        }

        public void setRole(RoleInfo role) {
            this.role = role;
        }

        public PageResult<SimpleUserInfo> getPage() {
            return page;
        }

        public void setPage(PageResult<SimpleUserInfo> page) {
            this.page = page;
        }

        public ReceiverStack getStack() {
            return stack;
        }

        public void setStack(ReceiverStack stack) {
            this.stack = stack;
        }

        public ArrayList<SimpleUserInfo> getSelected() {
            return selected;
        }

        public void setSelected(ArrayList<SimpleUserInfo> selected) {
            this.selected = selected;
        }
    }

    /**
     * The last element is the top. peek and pop throw IndexOutOfBoundsException on an empty stack;
     * push accepts duplicates and null.
     */
    public class ReceiverStack {

        private List<SimpleUserInfo> items;

        public ReceiverStack() {
            items = new ArrayList<>();
        }

        public void push(SimpleUserInfo user) {
            items.add(user);
        }

        public List<SimpleUserInfo> getReceivers(){
            // Returns the backing list itself, so changes made through it alter the stack.
            return items;
        }

        public int size(){
            return items.size();
        }

        public SimpleUserInfo peek(){
            return items.get(items.size() - 1);
        }

        public SimpleUserInfo pop(){
            return items.remove(items.size() - 1);
        }
    }

}

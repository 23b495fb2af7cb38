/*
 * Runs an advanced search inside one folder and lets the user change its conditions from a popup.
 * The presenter is built from the launching Intent's extras, and each state it shows is kept so
 * the popup can label the current location, range, type, date and size. Picking an entry asks the
 * presenter to show that condition's options. The chosen value comes back on RxBus under the same
 * tag (33 to 37), is set on the presenter, and a fresh search runs. Result row actions reach the
 * parent's handlers through the subscribed overrides.
 */
package business.solroza;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import business.solroza.presenter3.AdvanceSearchPagePresenterImp;
import business.solroza.presenter3.SearchPagePresenter;
import business.solroza.search.SearchPara;
import business.solroza.utils.SearchType;
import business.surdoc.NormalSearchActivity;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import java.util.List;

/**
 * 高级搜索：在当前文件夹下按位置、范围、类型、日期、大小搜索。
 * 标题栏右侧按钮列出这些条件，选一项后弹出它的选项（tag 33-37）
 */
@UseRxBus
public class AdvanceSearchActivity extends NormalSearchActivity {

    private SearchPara searchPara;

    @Override
    protected void initPresenter() {
        // A missing BUNDLE_FOLDER_TAB_TYPE extra falls back to tab 0.
        presenter = new AdvanceSearchPagePresenterImp(this, (FileInfo) getIntent().getSerializableExtra("BUNDLE_FOLDER"),
                (Source) getIntent().getSerializableExtra("BUNDLE_PARENT_SOURCE"), getIntent().getStringExtra("BUNDLE_USER_ID"),
                getIntent().getIntExtra("BUNDLE_FOLDER_TAB_TYPE", 0));
    }

    @Override
    public void showData(SearchPagePresenter.SearchPageState state) {
        super.showData(state);
        // Kept after the parent has drawn the state, so the next popup labels the conditions of
        // the latest search.
        searchPara = state.getSearchPara();
    }

    @Override
    public void onClick(View v) {
        // There is no SearchPara before the first showData, so until then the right button keeps
        // the parent's behaviour, as every other view does.
        if (v.getId() != R.id.right_btn || searchPara == null) {
            super.onClick(v);
            return;
        }
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        List<SearchType.Range.RangeEnum> ranges = searchPara.getRangeEna();
        // Item ids equal the RxBus tags of the handlers below, and the order argument puts
        // location first, then range, type, date and size.
        menu.add(0, 34, 0, searchPara.getLocation().getStringRes());
        // With no range chosen, the entry shows the generic range label. Otherwise it shows only
        // the first chosen range, so two chosen ranges still show the first one's label.
        menu.add(0, 33, 1, ranges.isEmpty() ? R.string.search_range_name : ranges.get(0).getStringRes());
        menu.add(0, 35, 2, searchPara.getTypeTextRes());
        menu.add(0, 36, 3, searchPara.getDateTextRes());
        menu.add(0, 37, 4, searchPara.getSizeTextRes());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The id picks which condition's options are shown; the chosen value arrives
                // through the matching @Subscribe method, not through this listener.
                presenter.showAdvance(item.getItemId(), 0);
                return true;
            }
        });
        popup.show();
    }

    @Subscribe(tag = 34, thread = EventThread.MAIN_THREAD)
    public void onLocationSelected(SearchType.Location.LocationEnum location) {
        presenter.setLocation(location);
        // Each handler changes one condition and searches again with true, leaving the other
        // conditions as they were.
        presenter.search(true);
    }

    @Subscribe(tag = 33, thread = EventThread.MAIN_THREAD)
    public void onRangeSelected(SearchType.Range.RangeEnum range) {
        presenter.setRange(range);
        presenter.search(true);
    }

    @Subscribe(tag = 35, thread = EventThread.MAIN_THREAD)
    public void onTypeSelected(SearchType.Type.TypeEnum type) {
        presenter.setType(type);
        presenter.search(true);
    }

    @Subscribe(tag = 36, thread = EventThread.MAIN_THREAD)
    public void onDateSelected(SearchType.Date.DateEnum date) {
        presenter.setDate(date);
        presenter.search(true);
    }

    @Subscribe(tag = 37, thread = EventThread.MAIN_THREAD)
    public void onSizeSelected(SearchType.Size.SizeEnum size) {
        presenter.setSize(size);
        presenter.search(true);
    }

    // RxBus 只登记本类声明的方法：结果行上的操作沿用父类的处理

    @Override
    @Subscribe(tag = 17, thread = EventThread.MAIN_THREAD)
    public void onMoveClick(FileInfo fileInfo) {
        super.onMoveClick(fileInfo);
    }

    @Override
    @Subscribe(tag = 18, thread = EventThread.MAIN_THREAD)
    public void onCopyClick(FileInfo fileInfo) {
        super.onCopyClick(fileInfo);
    }

    @Override
    @Subscribe(tag = 19, thread = EventThread.MAIN_THREAD)
    public void onAttributeClick(FileInfo fileInfo) {
        super.onAttributeClick(fileInfo);
    }

    @Override
    @Subscribe(tag = 16, thread = EventThread.MAIN_THREAD)
    public void onRenameClick(FileInfo fileInfo) {
        super.onRenameClick(fileInfo);
    }

    @Override
    @Subscribe(tag = 20, thread = EventThread.MAIN_THREAD)
    public void onRecycleDialogOK(List<BaseFile> fileList) {
        super.onRecycleDialogOK(fileList);
    }

    @Override
    @Subscribe(tag = 21, thread = EventThread.MAIN_THREAD)
    public void onRenameDialogOK(FileInfo fileInfo, String name) {
        super.onRenameDialogOK(fileInfo, name);
    }

    @Override
    @Subscribe(tag = 51, thread = EventThread.MAIN_THREAD)
    public void onCancelShareDialogOK(BaseFile file) {
        super.onCancelShareDialogOK(file);
    }
}

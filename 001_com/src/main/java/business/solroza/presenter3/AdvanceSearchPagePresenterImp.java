/*
 * Search page presenter that starts with the search location set to the current folder and its
 * subfolders. It opens a grid dialog for one advanced criterion at a time. showAdvance maps a
 * numeric type code to that criterion's option list and its currently selected value or values. It
 * places the dialog below the action bar plus the given height and hands it to the view.
 */
package business.solroza.presenter3;

import business.surdoc.dialog.TitleButtonGridDialog;
import business.solroza.utils.SearchType;
import business.solroza.view3.BaseView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import java.util.ArrayList;

public class AdvanceSearchPagePresenterImp extends NormalSearchPagePresenterImp {

    public AdvanceSearchPagePresenterImp(BaseView<SearchPagePresenter.SearchPageState> view, FileInfo fileInfo, Source source, String filter, int requestCode){
        super(view, fileInfo, source, filter, requestCode);
        // Runs after super, so the inherited mPageState already exists; it replaces any location
        // the parent constructor set.
        mPageState.getSearchPara().setLocation(SearchType.Location.LocationEnum.CURRENT_SUB_FOLDERS);
    }

    @Override
    public void showAdvance(int type, int height) {
        // Create an instance of the dialog fragment and show it
        TitleButtonGridDialog fragment = null;
        ArrayList items = null;
        // Code 34 is location, 33 range, 35 type, 36 date and 37 size. Any other code leaves
        // fragment null, so nothing is shown.
        switch (type){
            case 34:
                items = new ArrayList<>();
                items.add(mPageState.getSearchPara().getLocation());
                // The dialog offset is the action bar height plus the caller's height; for
                // example, 56 and 120 give 176.
                fragment = TitleButtonGridDialog.newInstance(mView.getActivity().getSupportActionBar().getHeight() + height, type, SearchType.Location.getEnums(), items);
                break;
            case 33:
                items = new ArrayList<>();
                // Range copies the whole collection from getRangeEna, so several values can be
                // preselected. Each other case preselects a single current value.
                items.addAll(mPageState.getSearchPara().getRangeEna());
                fragment = TitleButtonGridDialog.newInstance(mView.getActivity().getSupportActionBar().getHeight() + height, type, SearchType.Range.getEnums(), items);
                break;
            case 35:
                items = new ArrayList<>();
                items.add(mPageState.getSearchPara().getType());
                fragment = TitleButtonGridDialog.newInstance(mView.getActivity().getSupportActionBar().getHeight() + height, type, SearchType.Type.getEnums(), items);
                break;
            case 36:
                items = new ArrayList<>();
                items.add(mPageState.getSearchPara().getDate());
                fragment = TitleButtonGridDialog.newInstance(mView.getActivity().getSupportActionBar().getHeight() + height, type, SearchType.Date.getEnums(), items);
                break;
            case 37:
                items = new ArrayList<>();
                items.add(mPageState.getSearchPara().getSize());
                fragment = TitleButtonGridDialog.newInstance(mView.getActivity().getSupportActionBar().getHeight() + height, type, SearchType.Size.getEnums(), items);
                break;
        }
        if(fragment != null) {
            mView.showDialogFragment(fragment);
        }
    }
}

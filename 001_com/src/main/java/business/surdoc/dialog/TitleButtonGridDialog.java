/*
 * Shows a grid of search conditions below a title button and reports taps through RxBus under the
 * event code passed in as clickTag. The lists, the title height and the code arrive in the
 * arguments, and readArguments must restore them before onStart positions the window and
 * onViewCreated builds the grid. Range items toggle in and out of the selection, which is never
 * allowed to become empty. Any other item is posted and closes the dialog.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import business.surdoc.R;
import business.solroza.utils.SearchType.Range.RangeEnum;
import business.solroza.utils.SearchType.StringRes;
import business.surdoc.utils.rxbus.RxBus;
import business.solroza.view3.SearchConditionAdapter;

import java.util.ArrayList;
import java.util.List;
import business.solroza.dialog.BaseDialog;

/**
 * TitleView 上面的按钮点击之后弹出的 Dialog
 */
public class TitleButtonGridDialog extends BaseDialog {

    private String dialogTag = TitleButtonGridDialog.class.getSimpleName();

    /**
     * Vertical offset of the window from the top, taken from the button height passed to
     * newInstance.
     */
    private int titleHeight;
    private List<StringRes> showList;
    private List<StringRes> selectedItems;

    private int clickTag;

    public static <S extends StringRes> TitleButtonGridDialog newInstance(int titleButtonHeight, int clickTag, ArrayList<S> showList, ArrayList<S> selectedItems){
        TitleButtonGridDialog dialog = new TitleButtonGridDialog();
        Bundle args = new Bundle();
        args.putSerializable("SHOW_LIST", showList);
        args.putSerializable("SELECTED_ITEM", selectedItems);
        args.putInt("TITLE_HEIGHT", titleButtonHeight);
        args.putInt("BUNDLE_CLICK_TAG", clickTag);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.surButtonListDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.condition_grid_radiogroup, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and content height, anchored at the top and pushed down by titleHeight so the
        // grid opens under the title. The transparent resource replaces the default window
        // background.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.y = titleHeight;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        showList = (List<StringRes>) arguments.getSerializable("SHOW_LIST");
        selectedItems = (List<StringRes>) arguments.getSerializable("SELECTED_ITEM");

        titleHeight = arguments.getInt("TITLE_HEIGHT");
        clickTag = arguments.getInt("BUNDLE_CLICK_TAG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.condition_recyclerview);
        // At most four columns: 2 items give 2 columns, and 7 items give 4 columns in 2 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), showList.size() < 4 ? showList.size() : 4));
        recyclerView.setAdapter(new SearchConditionAdapter(getActivity(), showList, selectedItems, new SearchConditionAdapter.OnConditionClickListener() {
            @Override
            public void onConditionClick(StringRes stringRes) {
                // Range items act as a multi-select. A selected one is removed unless it is the
                // last: with only A selected, a tap on A returns without posting, while with A and
                // B selected it posts A and drops it. The event is posted before the list changes,
                // and this list is the same object the adapter was given.
                if (stringRes instanceof RangeEnum) {
                    if (selectedItems.contains(stringRes)) {
                        if (selectedItems.size() == 1) {
                            return;
                        }
                        RxBus.getInstance().post(clickTag, stringRes);
                        selectedItems.remove(stringRes);
                    } else {
                        RxBus.getInstance().post(clickTag, stringRes);
                        selectedItems.add(stringRes);
                    }
                } else {
                    // Other items are single-shot: the tap posts the item and closes the dialog.
                    RxBus.getInstance().post(clickTag, stringRes);
                    dismiss();
                }
            }
        }));
    }
}

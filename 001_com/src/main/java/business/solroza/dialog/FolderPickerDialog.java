/*
 * Shows a full-width radio list of spaces just below the title bar, with only the buttons the
 * caller allows and the current space pre-checked. Checking another button posts its space type on
 * RxBus and closes the dialog. newInstance packs the title height, the current type and five show
 * flags into the arguments. readArguments unpacks them, onStart places the window, and
 * onViewCreated sets up the buttons.
 */
package business.solroza.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import business.solroza.R;
import business.surdoc.utils.rxbus.RxBus;

/**
 * 点标题后在标题栏下弹出的空间选择（我的云盘、收到的共享、我的共享、企业空间），
 * 选中后发出空间类型（tag 23）
 */
public class FolderPickerDialog extends BaseDialog implements RadioGroup.OnCheckedChangeListener {

    /** 按钮与空间类型：0 我的云盘，1 收到的共享，2 我的共享，3 共享链接，5 企业空间 */
    private static final int[][] TABS = {
            {R.id.my_cloud, 0}, {R.id.received_share, 1}, {R.id.my_share, 2}, {R.id.my_share_link, 3}, {R.id.our_cloud, 5}};

    private int titleHeight;
    private int folderType;
    /**
     * Holds one flag for each row of TABS, in the same order: index 0 shows my_cloud and index 4
     * shows our_cloud.
     */
    private boolean[] shown;

    /**
     * @param titleHeight 标题栏高度，弹窗显示在它下面
     * @param folderType  当前的空间类型
     */
    public static FolderPickerDialog newInstance(int titleHeight, int folderType, boolean showCloud, boolean showReceived,
                                                 boolean showMyShare, boolean showShareLink, boolean showEnterprise) {
        FolderPickerDialog dialog = new FolderPickerDialog();
        Bundle args = new Bundle();
        args.putInt("TITLE_HEIGHT", titleHeight);
        args.putInt("BUNDLE_FOLDER_TAB_TYPE", folderType);
        // These flags must follow the order of TABS, since onViewCreated matches them to buttons
        // by index.
        args.putBooleanArray("SHOWN_TABS", new boolean[]{showCloud, showReceived, showMyShare, showShareLink, showEnterprise});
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
        return inflater.inflate(R.layout.folder_check_radiogroup, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // TOP gravity with y set to titleHeight places the dialog right under the title bar
        // instead of over it.
        params.y = titleHeight;
        window.setAttributes(params);
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        titleHeight = args.getInt("TITLE_HEIGHT");
        folderType = args.getInt("BUNDLE_FOLDER_TAB_TYPE");
        shown = args.getBooleanArray("SHOWN_TABS");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup group = (RadioGroup) view;
        boolean[] shownByButton = {shown[0], shown[1], shown[2], shown[3], shown[4]};
        for (int i = 0; i < TABS.length; i++) {
            View button = group.findViewById(TABS[i][0]);
            button.setVisibility(shownByButton[i] ? View.VISIBLE : View.GONE);
            // A folderType that matches no row, such as 4, leaves every button unchecked.
            if (TABS[i][1] == folderType) {
                group.check(TABS[i][0]);
            }
        }
        // The listener is attached only after the pre-check, so checking the current space posts
        // nothing on the bus.
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int[] tab : TABS) {
            if (tab[0] == checkedId) {
                RxBus.getInstance().post(23, tab[1]);
            }
        }
        // The dialog closes even when the checked id matches no row.
        dismiss();
    }
}

/*
 * Confirms giving up tag edits on top of the shared alert behaviour: readArguments sets the
 * message text, OK posts event 57 with true, and cancel adds nothing to what the base class does.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.R;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.utils.FormatUtils;
import business.solroza.dialog.AlertDialog;

/**
 * 标签放弃编辑时提示
 */

public class TagEditGiveUpDialog extends AlertDialog {

    private String dialogTag = TagEditGiveUpDialog.class.getSimpleName();

    public static TagEditGiveUpDialog newInstance() {
        TagEditGiveUpDialog dialog = new TagEditGiveUpDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycle_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // This runs after super.readArguments, so the fixed message replaces any content set
        // there; the arguments bundle from newInstance is empty.
        content = FormatUtils.getStringRes(R.string.edit_tag_give_up);
    }

    @Override
    protected void onOkClick() {
        RxBus.getInstance().post(57, true);
    }

    @Override
    protected void onCancelClick() {
        //do nothing
    }
}

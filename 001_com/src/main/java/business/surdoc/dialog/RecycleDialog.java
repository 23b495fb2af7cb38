/*
 * Confirms recycling one or more items, or deleting share links, and reports the choice through
 * RxBus. Both factories store the items as an ArrayList in the arguments. readArguments restores
 * them, and onViewCreated needs that list filled and non-empty because it reads the first element.
 * The message depends on the kind of the first item only and on the count: one item is named,
 * several get a plural text. OK posts the whole list and closes; cancel only closes.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.BaseFile;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import business.solroza.dialog.BaseDialog;

/**
 * 回收文件的确认弹出框
 */

public class RecycleDialog extends BaseDialog implements View.OnClickListener{

    private String dialogTag = RecycleDialog.class.getSimpleName();

    protected TextView titleView;
    protected TextView contentView;

    protected Button okButton;
    protected Button cancelButton;

    private ArrayList<BaseFile> files;

    public static RecycleDialog newInstance(BaseFile file){
        RecycleDialog dialog = new RecycleDialog();
        Bundle args = new Bundle();
        ArrayList<BaseFile> files = new ArrayList<>();
        files.add(file);
        // A single item still goes in as a one-element list, so readArguments reads an
        // ArrayList<BaseFile> whichever factory was used.
        args.putSerializable("BUNDLE_FOLDER_OR_FILE_S", files);
        dialog.setArguments(args);
        return dialog;
    }

    public static RecycleDialog newInstance(List<BaseFile> files){
        RecycleDialog dialog = new RecycleDialog();
        Bundle args = new Bundle();
        // The items are copied into an ArrayList because the Bundle stores them through
        // putSerializable, and ArrayList is Serializable, whereas an arbitrary List need not be.
        ArrayList<BaseFile> list = new ArrayList<>();
        list.addAll(files);
        args.putSerializable("BUNDLE_FOLDER_OR_FILE_S", list);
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
        
        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        contentView = (TextView) view.findViewById(R.id.dialog_content_textview);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView.setText(R.string.alert);
        // The checks run in order and stop at the first match, so the share-link check wins over
        // the folder and file checks. Three folders give is_recycle_folders with no name, while
        // one file gives is_recycle_file formatted with its name. If no branch matches, the
        // layout's own text stays.
        BaseFile file = files.get(0);
        if (SurUtil.isShareLinkFile(file)){
            contentView.setText(FormatUtils.getStringRes(files.size() == 1 ? R.string.is_delete_share_link : R.string.is_delete_share_links));
        }else if(SurUtil.isFolder(file)){
            contentView.setText(files.size() == 1 ? FormatUtils.getFormattedString(R.string.is_recycle_folder, SurUtil.getFileName2(file)) : FormatUtils.getStringRes(R.string.is_recycle_folders));
        }else if(SurUtil.isFile(file)){
            contentView.setText(files.size() == 1 ? FormatUtils.getFormattedString(R.string.is_recycle_file, SurUtil.getFileName2(file)) : FormatUtils.getStringRes(R.string.is_recycle_files));
        }else if (file instanceof Download){
            contentView.setText(files.size() == 1 ? FormatUtils.getFormattedString(R.string.is_recycle_local_file, SurUtil.getFileName2(file)) : FormatUtils.getStringRes(R.string.is_recycle_local_files));
        }else if(file instanceof DownloadRecord){
            contentView.setText(files.size() == 1 ? FormatUtils.getFormattedString(R.string.is_recycle_local_file, SurUtil.getFileName2(file)) : FormatUtils.getStringRes(R.string.is_recycle_local_files));
        }
        
        okButton.setText(R.string.ok);
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        files = (ArrayList<BaseFile>) arguments.getSerializable("BUNDLE_FOLDER_OR_FILE_S");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_button:
                // Event 20 carries every item this dialog received, mixed kinds included, even
                // though the message described only the first one.
                RxBus.getInstance().post(20, files);
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }
    }
}

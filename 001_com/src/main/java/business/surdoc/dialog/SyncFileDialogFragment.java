/*
 * Asks whether to sync a download record and reports the answer through RxBus. The record and a
 * privilege string travel in the arguments. readArguments restores both, and onViewCreated uses
 * the privileges to decide whether the OK button is offered. OK posts event 38 and cancel posts
 * event 39, each with the record, before closing.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import business.surdoc.R;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.download.bean.DownloadRecord;
import business.solroza.dialog.BaseDialog;

/**
 * 同步文件确认弹出框
 */

public class SyncFileDialogFragment extends BaseDialog implements View.OnClickListener{

    private String dialogTag = SyncFileDialogFragment.class.getSimpleName();

    private Button okButton;
    private Button cancelButton;

    private DownloadRecord record;

    private String privs;

    public static SyncFileDialogFragment newInstance(DownloadRecord record,String privs){
        SyncFileDialogFragment dialog = new SyncFileDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_FILE", record);
        args.putString("PRIVS",privs);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.surButtonListDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_dialog_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is available by onStart. Touches outside the dialog are ignored, so closing it
        // takes a button or the back key.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        record = (DownloadRecord) arguments.getSerializable("BUNDLE_FILE");
        privs = arguments.getString("PRIVS");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        // Without upload rights, OK is both disabled and removed from the layout. Only cancel
        // remains, and it still posts event 39.
        boolean hasPrivs = PrivilegeUtils.canUpload(privs);
        okButton.setEnabled(hasPrivs);
        okButton.setVisibility(hasPrivs ? View.VISIBLE : View.GONE);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_button:
                RxBus.getInstance().post(38, record);
                dismiss();
                break;
            case R.id.cancel_button:
                RxBus.getInstance().post(39, record);
                dismiss();
                break;
            default:
                break;
        }
    }
}

/*
 * Offers a choice between the enterprise space and the share space and reports it through RxBus.
 * readArguments takes only the current share type from the arguments. onViewCreated needs that
 * value to preselect a radio button: 1 checks the enterprise option, and any other value checks
 * the share option. Tapping either option posts event 23, with 1 for enterprise or 0 for share,
 * and closes; cancel just closes.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import business.surdoc.R;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.FileInfo;
import business.solroza.dialog.BaseDialog;

/**
 * 选择分享到企业空间还是分享空间的弹出框
 */

public class ShareTypeDialog extends BaseDialog implements View.OnClickListener{

    private Button cancelButton;

    //企业空间
    private RadioButton entSpaceRadio;
    //分享空间
    private RadioButton shareSpaceRadio;

    /**
     * Current share type read from the arguments; 1 means enterprise space, matching the value
     * posted for that option.
     */
    private Integer shareType;

    public static ShareTypeDialog newInstance(FileInfo folderOrFile,Integer shareType,Boolean isShareType){
        ShareTypeDialog dialog = new ShareTypeDialog();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_FOLDER", folderOrFile);
        args.putSerializable("BUNDLE_FILE_SHARETYPE",shareType);
        args.putSerializable("BUNDLE_FILE_IS_SHARETYPE",isShareType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ent_kongjian:
                // The event is posted on every tap, even on the option that was already checked.
                RxBus.getInstance().post(23,1);
                dismiss();
                break;
            case R.id.share_kongjian:
                RxBus.getInstance().post(23,0);
                dismiss();
                break;
        }
    }

    @Override
    protected void readArguments() {
        // newInstance stores this as a Serializable Integer, so it is cast back here rather than
        // read with getInt.
        shareType= (Integer) getArguments().getSerializable("BUNDLE_FILE_SHARETYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_ent_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        entSpaceRadio= (RadioButton) view.findViewById(R.id.ent_kongjian);
        shareSpaceRadio= (RadioButton) view.findViewById(R.id.share_kongjian);

        cancelButton.setOnClickListener(this);
        entSpaceRadio.setOnClickListener(this);
        shareSpaceRadio.setOnClickListener(this);

        if (shareType==1){
            entSpaceRadio.setChecked(true);
        }else{
            shareSpaceRadio.setChecked(true);
        }
    }
}

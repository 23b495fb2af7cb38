/*
 * Fills the generic AlertDialog arguments for an upgrade prompt: the title, the upgrade text as
 * content, button labels, and tags that depend on force. It also carries the UpgradeInfo in the
 * same bundle so the OK event can include it.
 */
package business.surdoc.dialog;

import android.os.Bundle;

import business.solroza.dialog.AlertDialog;
import business.surdoc.R;
import business.surdoc.SurApplication;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean.UpgradeInfo;

/**
 * 升级提示：确定发出升级信息（强制 47，建议 48），取消发出取消的 tag（强制 45，建议 46）
 */
public class UpgradeDialog extends AlertDialog {

    private UpgradeInfo upgradeInfo;

    public static UpgradeDialog newInstance(UpgradeInfo upgradeInfo, boolean force) {
        UpgradeDialog dialog = new UpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("UPGRADE_INFO", upgradeInfo);
        // Strings come from the application instance because the dialog has no context yet inside
        // this static factory.
        bundle.putString("BUNDLE_TITLE", SurApplication.getInstance().getString(R.string.force_upgrade_dialog_title));
        bundle.putString("BUNDLE_CONTENT", upgradeInfo.getUpdateInfo());
        bundle.putString("BUNDLE_OK_TEXT", SurApplication.getInstance().getString(R.string.force_upgrade_dialog_ok));
        bundle.putString("BUNDLE_CANCEL_TEXT", SurApplication.getInstance().getString(R.string.cancel));
        bundle.putInt("BUNDLE_OK_TAG", force ? 47 : 48);
        bundle.putInt("BUNDLE_CANCEL_TAG", force ? 45 : 46);
        dialog.setArguments(bundle);
        // Not cancelable, so back or an outside tap cannot close the dialog. The user must press
        // one of the two buttons, and each button posts an event.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void readArguments() {
        // The base class reads its own arguments first, then the UpgradeInfo is read from the same
        // bundle.
        super.readArguments();
        upgradeInfo = (UpgradeInfo) getArguments().getSerializable("UPGRADE_INFO");
    }

    @Override
    protected void onOkClick() {
        RxBus.getInstance().post(okTag, upgradeInfo);
    }

    @Override
    protected void onCancelClick() {
        // The cancel event carries its own tag as its payload.
        RxBus.getInstance().post(cancelTag, cancelTag);
    }
}

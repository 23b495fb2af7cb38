/*
 * Base for the app's dialog fragments. It applies the shared dialog style, records the host
 * activity and calls each subclass's readArguments once the view exists, so subclasses have read
 * their bundle before they fill their views. showAllowingStateLoss adds the dialog even after the
 * host has saved its state.
 */
package business.solroza.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import business.solroza.R;

import com.trello.rxlifecycle2.components.RxDialogFragment;

import java.lang.reflect.Field;

public abstract class BaseDialog extends RxDialogFragment {

    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.surDialogStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Subclasses call super.onViewCreated before touching their fields, and that order depends
        // on readArguments running here.
        readArguments();
    }

    /**
     * bug:解决Can not perform this action after onSaveInstanceState的bug
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Sets DialogFragment's private dismissed and shown flags by reflection, the same
            // flags its show() sets, so a later dismiss behaves as it does for a normally shown
            // dialog. A missing field or denied access is only printed, and the dialog is still
            // added below.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Commits even after the host saved its state; if that state is later restored, this add
        // is lost.
        ft.commitAllowingStateLoss();
    }

    /**
     * 读取arguments
     */
    protected abstract void readArguments();

    /**
     * Does nothing by default; subclasses can override it to react to errors.
     */
    public void handleError(Throwable throwable) {

    }
}

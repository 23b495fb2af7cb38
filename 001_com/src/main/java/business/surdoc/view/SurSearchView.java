/*
 * Search text field that wraps text-change listening and the showing or hiding of the soft
 * keyboard.
 */
package business.surdoc.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 标题栏上的搜索输入框
 */
public class SurSearchView extends EditText {

    public SurSearchView(Context context) {
        super(context);
    }

    public SurSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    /** 显示或收起软键盘 */
    public void setImeVisibility(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service there is nothing to do.
        if (imm == null) {
            return;
        }
        if (visible) {
            // Focus comes first because the keyboard is shown for the focused field.
            requestFocus();
            imm.showSoftInput(this, 0);
        } else {
            // Hiding goes by this view's window token.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}

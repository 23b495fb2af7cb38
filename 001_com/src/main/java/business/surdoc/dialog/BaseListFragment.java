/*
 * Base for list tabs. Once the view exists, it stores the host activity as context and only then
 * calls readArguments, so a subclass can use context while reading. Before onViewCreated, context
 * is null.
 */
package business.surdoc.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle2.components.RxFragment;

/**
 * 列表页签的基类：视图建好后取得 context 并读取参数
 */
public abstract class BaseListFragment extends RxFragment {

    protected Context context;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        readArguments();
    }

    /**
     * 读取arguments
     */
    protected abstract void readArguments();
}

/*
 * Empty BaseActivity subclass that creates no presenter and supplies neither a title bar nor a
 * title view.
 */
package business.surdoc;

import android.view.View;
import android.widget.TextView;

public class SurShareActivity extends BaseActivity {

    @Override
    protected void initPresenter() {

    }

    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected View createTitleBar() {
        return null;
    }

}

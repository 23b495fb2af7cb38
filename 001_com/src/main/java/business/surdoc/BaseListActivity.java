/*
 * Generic base for screens that act as a GenericView of T. It supplies empty showProgress and
 * showData so subclasses override only what they use, and returns itself as the lifecycle
 * provider. Its other overrides only pass through to the framework.
 */
package business.surdoc;

import android.content.Intent;
import android.os.Bundle;

import business.solroza.view3.GenericView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseListActivity<T> extends BaseActivity implements GenericView<T> {
    private final String tag = "BaseListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showProgress(boolean show) {
    }
    @Override
    public void showData(T data) {

    }


    @Override
    public RxAppCompatActivity getLifecycleProvider() {
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }
}

/*
 * Screen that lists themes from a TagsPresenterImp in a wrapping flexbox list, built from the file
 * and source passed in the intent extras. BaseActivity.onCreate creates the presenter before
 * setContentView, so initList can hand it to the adapter, and the first applySelectedTheme runs
 * only after the list exists. The presenter reports back through showProgress, showData and
 * showFileAction. List touches, the title bar's OK button and back presses are forwarded to the
 * presenter, and a bus event tagged 57 closes the screen.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.presenter3.ThemePresenter;
import business.surdoc.presenter3.TagsPresenterImp;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.solroza.view3.PresenterAdapter;
import business.solroza.view3.FileBrowserView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

@UseRxBus
public class TagsActivity extends BaseActivity implements View.OnClickListener, FileBrowserView {
    private PresenterAdapter adapter;
    private TextView titleView;
    private Button rightButton;
    private PtrClassicFrameLayout ptrFrame;
    private View progressView;
    private ThemePresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        progressView = findViewById(R.id.progressBar);
        initList();
        // Runs after initList so the adapter exists when results arrive through showData.
        presenter.applySelectedTheme();
    }
    private void initList() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        // Every finger lift over the list saves the current choice. Returning false leaves the
        // event to the RecyclerView, so scrolling and item clicks still work.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("TagsActivity", "mRecyclerView click");
                    presenter.saveThemeChoice();
                }
                return false;
            }
        });
        FlexboxLayoutManager manager = new FlexboxLayoutManager(TagsActivity.this);
        // Items wrap into rows packed toward the start edge.
        manager.setJustifyContent(JustifyContent.FLEX_START);
        mRecyclerView.setLayoutManager(manager);
        adapter = new PresenterAdapter(TagsActivity.this, presenter);
        mRecyclerView.setAdapter(adapter);

        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // checkCanDoRefresh always returns false, so a pull gesture never starts a refresh and
        // onRefreshBegin is not reached that way.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.applySelectedTheme();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }
    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View baseActionBar = View.inflate(this, R.layout.path_title_bar, null);
        baseActionBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) baseActionBar.findViewById(R.id.title_tv);
        titleView.setText(R.string.edit_tag);
        rightButton = (Button) baseActionBar.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this);
        return baseActionBar;
    }

    @Override
    public void showProgress(boolean show) {
        Log.e("TagsActivity", "showProgress:" + show);
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Closes the pull header in case a refresh is showing, then hides the spinner.
            ptrFrame.refreshComplete();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showData(ThemePresenter.ThemeState data) {
        adapter.setItems(data.getThemes());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFileAction(ThemePresenter.ThemeState data) {
        // INVISIBLE rather than GONE keeps the title bar layout fixed while the presenter reports
        // the state as not ready.
        rightButton.setVisibility(data.isReady() ?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Requires intent extras holding BUNDLE_FILE and BUNDLE_SOURCE; if there are no extras,
     * getExtras returns null and this line throws. Runs inside BaseActivity.onCreate, before
     * setContentView and initList.
     */
    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();
        presenter = new TagsPresenterImp(this, (FileInfo) bundle.getSerializable("BUNDLE_FILE"), (Source) bundle.getSerializable("BUNDLE_SOURCE"));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the presenter reports a selected theme; the title bar's back
        // button also goes through here.
        if (!presenter.isThemeSelected()) {
            return ;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                onBackPressed();
                break ;
            case R.id.right_btn:
                // The OK button asks the presenter to loadThemes.
                presenter.loadThemes();
                break ;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground and removed in onPause, so bus events such as
        // tag 57 reach this screen only while it is visible.
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Subscribe(tag = 57,thread = EventThread.MAIN_THREAD)
    public void onGiveUpClick(boolean b){
        Log.e("TagsActivity", "onGiveUpClick");
        finish();
    }
}

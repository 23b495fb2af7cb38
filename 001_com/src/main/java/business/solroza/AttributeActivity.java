/*
 * Shows the attributes of one file or folder passed in the Intent (name, size, last modified time,
 * tags and description) and, when the Intent marks it as the root of my shares, a seek bar for its
 * size limit. initPresenter builds the presenter from the Intent extras, and onCreate binds the
 * views before asking the presenter to load. The presenter answers through showProgress and
 * showData/showFileAction. Button clicks, the end of a seek bar drag and activity results are all
 * forwarded to the presenter, so this class only draws what it is given.
 */
package business.solroza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import business.solroza.presenter3.FileActionPresenter;
import business.solroza.utils.SurUtil;
import business.solroza.view3.ItemListView;
import business.surdoc.BaseActivity;
import business.surdoc.presenter3.ShareFolderPresenter;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LimitSizeInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 文件属性：名称、大小、修改时间，进入标签和描述编辑；共享根文件夹可设置大小上限
 */
public class AttributeActivity extends BaseActivity implements ItemListView, View.OnClickListener {

    /**
     * Declared as FileActionPresenter but set to a ShareFolderPresenter in initPresenter; every
     * view event is routed through it.
     */
    private FileActionPresenter presenter;
    /**
     * Set only in createTitleBar, so getTitleView returns null until the title bar has been built.
     */
    private TextView titleText;
    private TextView nameText, sizeText, timeText, tagsText, descriptionText, limitText;
    private Button tagsButton, descriptionButton;
    private SeekBar quotaBar;
    private ProgressBar progressBar;

    /**
     * Reads the presenter field at the end, so it relies on initPresenter having set it before
     * this method reaches presenter.load().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute);
        nameText = (TextView) findViewById(R.id.attribute_name_tv);
        sizeText = (TextView) findViewById(R.id.attribute_size_tv);
        timeText = (TextView) findViewById(R.id.attribute_time_tv);
        tagsText = (TextView) findViewById(R.id.attribute_tags_tv);
        descriptionText = (TextView) findViewById(R.id.attribute_description_tv);
        tagsButton = (Button) findViewById(R.id.attribute_tags_btn);
        tagsButton.setOnClickListener(this);
        descriptionButton = (Button) findViewById(R.id.attribute_description_btn);
        descriptionButton.setOnClickListener(this);
        quotaBar = (SeekBar) findViewById(R.id.attribute_limit_seekbar);
        quotaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the release of a drag reaches the presenter, so one drag sends one value, the
            // bar's final position, instead of one per move.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.select(seekBar.getProgress());
            }
        });
        limitText = (TextView) findViewById(R.id.attribute_limit_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Loading starts after all views are bound, because showProgress and showFileAction write
        // to these fields.
        presenter.load();
    }

    @Override
    protected void initPresenter() {
        Intent intent = getIntent();
        // The extra keys match those put by MainPagePresenterImp.geAttributePage; the two flags
        // default to false when the extras are absent.
        presenter = new ShareFolderPresenter(this, (FileInfo) intent.getSerializableExtra("BUNDLE_FOLDER_OR_FILE"),
                (Source) intent.getSerializableExtra("BUNDLE_SOURCE"),
                intent.getBooleanExtra("IS_MY_SHARE_ROOT", false),
                intent.getBooleanExtra("IS_RECEIVE_SHARE_ROOT", false));
    }

    @Override
    protected TextView getTitleView() {
        return titleText;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.normal_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.title_tv);
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        // The two buttons are matched by identity with their fields, while the back button lives
        // in the inflated title bar and is matched by its id.
        if (v == tagsButton) {
            presenter.start();
        } else if (v == descriptionButton) {
            presenter.stop();
        } else if (v.getId() == R.id.actionbar_back_Btn) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of pages this screen started are passed on, so the presenter can update the file
        // state after they return.
        presenter.handleResult(requestCode, resultCode, data);
    }

    @Override
    public RxAppCompatActivity getContext() {
        return this;
    }

    @Override
    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the bar takes no space while hidden.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showData(FileActionPresenter.FileState state) {
        // Both presenter callbacks draw the same screen.
        showFileAction(state);
    }

    @Override
    public void showFileAction(FileActionPresenter.FileState state) {
        FileInfo file = state.getFileInfo();
        // The same name fills both the title and the name row.
        setTitle(SurUtil.getFileName2(file));
        nameText.setText(SurUtil.getFileName2(file));
        sizeText.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(file.getFileSize())));
        timeText.setText(FormatUtils.getFormattedString(R.string.item_time,
                FormatUtils.formatDateMinute(SurUtil.getLastModified(file))));
        tagsText.setText(file.getFileTags());
        descriptionText.setText(file.getFileDescription());
        // The bar is hidden for every file except one whose state says it is the root of my
        // shares.
        quotaBar.setVisibility(state.isMyShareRoot() ? View.VISIBLE : View.GONE);
        LimitSizeInfo limit = state.getLimitSizeInfo();
        // A missing limit or one of zero or less shows an empty text; for example a limit of 0
        // gives "", while any positive limit is shown through FormatUtils.formatSize.
        limitText.setText(limit == null || limit.getLimitSize() <= 0 ? "" : FormatUtils.formatSize(limit.getLimitSize()));
    }
}

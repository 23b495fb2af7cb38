/*
 * Shows one role for viewing or renaming, with its name in an edit box and the role's items in a
 * flexbox list. The presenter is loaded in onCreate and pushes a RolePresenter.RolePair into
 * showData, which sets every view from it. Tapping an item sends its position to presenter.setTab.
 * The ok button sends the typed name to presenter.setTitle, and the title bar's right button,
 * labelled delete, calls presenter.cancel. A confirmation posted on the bus with tag 53 calls
 * presenter.confirm, and that event is received only between onResume and onPause.
 */
package business.surdoc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.surdoc.presenter3.RoleEditPresenter;
import business.solroza.presenter3.RolePresenter;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.solroza.view3.ListView;
import business.surdoc.view3.RoleAdapter;
import business.solroza.view3.RoleItemHolder;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.utils.FormatUtils;

@UseRxBus
public class RoleActivity extends BaseActivity implements View.OnClickListener, ListView<RolePresenter.RolePair> {

    private View progressBar;
    private RolePresenter presenter;
    private RoleAdapter roleAdapter;
    private Button okButton;
    private Button titleOkButton;
    private EditText nameEditText;
    private View nameLayout;
    private TextView titleView;
    /**
     * Guards the one-time prefill of the name box in showData, so later reloads don't overwrite
     * what the user has typed or reopen the keyboard.
     */
    private boolean firstShow = true;

    /**
     * presenter is never assigned in this method, so initPresenter must already have set it before
     * reload is called at the end; the loaded state then arrives through showData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);
        progressBar = findViewById(R.id.progressBar);
        nameLayout = findViewById(R.id.name_layout);
        nameEditText = (EditText) findViewById(R.id.name_editText);

        //名字设置输入框
        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // index 2 is the right-hand compound drawable (the clear icon)
                Drawable drawableRight = nameEditText.getCompoundDrawables()[2];
                // No right drawable means no clear icon to hit, which is the case after showData
                // strips the drawables for read-only roles.
                if (drawableRight == null) {
                    return false;
                }

                // Only the finger lift counts as a tap on the icon; down and move events fall
                // through untouched.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;


                // Hit test for the icon: the touch must lie to the right of the icon's left edge.
                // Example: a width of 600, right padding of 20 and a 48-pixel icon clear the text
                // for any x above 532.
                if (event.getX() > nameEditText.getWidth()
                        - nameEditText.getPaddingRight()
                        - drawableRight.getIntrinsicWidth()) {
                    nameEditText.setText("");
                }

                // Returning false leaves the event unconsumed, so the EditText still handles it as
                // a normal touch for focus and cursor placement.
                return false;
            }
        });

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        initRecyclerView();
        firstShow = true;
        presenter.reload();
    }

    /**
     * Bus subscriptions such as onDeleteDialogOkClick are live only while the screen is in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    private void initRecyclerView() {
        RecyclerView roleRecyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        roleRecyclerView.setLayoutManager(linearLayoutManager);

        //FlexboxLayoutManager
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setJustifyContent(2);
        roleRecyclerView.setLayoutManager(flexboxLayoutManager);

        // Only the adapter position is reported to the presenter; the resulting state comes back
        // through showData.
        roleAdapter = new RoleAdapter(this, new RoleAdapter.OnRoleSelectedListener() {
            @Override
            public void onRoleSelected(RoleItemHolder holder, int adapterPosition, RoleInfo role) {
                presenter.setTab(adapterPosition);
            }
        });
        roleRecyclerView.setAdapter(roleAdapter);
    }

    @Override
    protected void initPresenter() {
        // The role to edit comes from the intent extra, and the presenter is given null when it is
        // absent.
        RoleInfo role = (RoleInfo) getIntent().getSerializableExtra("BUNDLE_ROLE");
        if (role == null)
            presenter = new RoleEditPresenter(this, null);
        else
            presenter = new RoleEditPresenter(this, role);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.oc_title_bar, null);
        titleBar.findViewById(R.id.cancel_btn).setOnClickListener(this);

        titleOkButton = titleBar.findViewById(R.id.ok_btn);
        titleOkButton.setOnClickListener(this);
        // The title bar's right button is relabelled as delete and stays hidden until showData
        // finds a selected role on an editable role.
        titleOkButton.setText(R.string.delete);
        titleOkButton.setVisibility(View.INVISIBLE);

        titleView = titleBar.findViewById(R.id.title_tv);
        titleView.setText(R.string.share_title);
        return titleBar;
    }

    @Override
    public void showProgress(boolean show) {
        Log.e("RoleActivity", "showProgress:" + show);
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Type 1 roles are shown read-only: the ok button is hidden, the name box is disabled and
     * loses its clear icon, and the delete button stays hidden. Other types get an editable name
     * box, and they get the delete button only when the pair has a selected role.
     */
    @Override
    public void showData(RolePresenter.RolePair data) {
        setTitle(data.getDefaultRole().getName());

        RoleInfo role = data.getDefaultRole();
        if (role.getType() == 1) {
            okButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            nameEditText.setEnabled(false);
            nameEditText.setCompoundDrawables(null, null, null, null);
            nameEditText.setText(FormatUtils.removeWhitespace(data.getDefaultRole().getName()));
            titleOkButton.setVisibility(View.INVISIBLE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            nameEditText.setEnabled(true);
            titleOkButton.setVisibility(data.getSelectedRole() != null ? View.VISIBLE : View.INVISIBLE);
            // Only on the first showData is the name filled in, fully selected and the soft
            // keyboard toggled, so the user can type a replacement name straight away.
            if (firstShow) {
                firstShow = false;
                nameEditText.setText(FormatUtils.removeWhitespace(data.getDefaultRole().getName()));
                nameEditText.selectAll();
                InputMethodManager imm = (InputMethodManager) nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // The adapter always gets the default role of the latest pair and is redrawn in full.
        roleAdapter.setRole(role);
        roleAdapter.notifyDataSetChanged();

    }

    /**
     * Runs on the main thread when a tag 53 event is posted while the screen is registered. The
     * role argument is not used, because the presenter confirms from its own state.
     */
    @Subscribe(tag = 53, thread = EventThread.MAIN_THREAD)
    public void onDeleteDialogOkClick(RoleInfo role) {
        presenter.confirm();
    }

    /**
     * ok_button submits the typed name, cancel_btn leaves the screen, and ok_btn (the title button
     * labelled delete) calls presenter.cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                presenter.setTitle(nameEditText.getText().toString());
                break;
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                presenter.cancel();
                break;
        }
    }

    /**
     * Hands the activity itself to the presenter as its RxLifecycle provider.
     */
    @Override
    public com.trello.rxlifecycle2.components.support.RxAppCompatActivity getLifecycleProvider() {
        return this;
    }
}

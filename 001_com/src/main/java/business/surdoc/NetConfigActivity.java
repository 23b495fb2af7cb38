/*
 * Lets the user view, edit and reset the server address and port. The presenter loads the saved
 * values during onCreate, and showState writes a NetConfig into the two edit fields. The OK button
 * hands the typed text to saveConfig, and the reset button calls resetConfig. A bus event with tag
 * 42, received only while the screen is resumed, also triggers a reset with a different flag.
 */
package business.surdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.surdoc.presenter3.NetConfigPresenter;
import business.surdoc.presenter3.NetConfigPresenterImpl;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.solroza.view3.ErrorAwareView;

@UseRxBus
public class NetConfigActivity extends BaseActivity implements View.OnClickListener, ErrorAwareView {

    private TextView titleView;
    private NetConfigPresenter presenter;
    private Button rightButton;
    private EditText addressEdit;
    private EditText portEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_config);
        addressEdit = (EditText)findViewById(R.id.netconfig_address_edit);
        portEdit = (EditText)findViewById(R.id.netconfig_port_edit);
        findViewById(R.id.netconfig_ok_btn).setOnClickListener(this);
        findViewById(R.id.netconfig_reback_btn).setOnClickListener(this);
        // Called last in onCreate because loading may call showState, which writes into
        // addressEdit and portEdit, so both must already be looked up. presenter must also already
        // be assigned here.
        presenter.loadConfig();
    }


    @Override
    protected void initPresenter() {
        presenter = new NetConfigPresenterImpl(this);

    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View view = View.inflate(this, R.layout.normal_title_bar, null);
        // INVISIBLE rather than GONE hides the back arrow but keeps its space, so the title stays
        // in the same position. The right button takes over as the way out.
        view.findViewById(R.id.actionbar_back_Btn).setVisibility(View.INVISIBLE);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        titleView.setText(R.string.netconfig_actionbar_title);
        rightButton = (Button)view.findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.b2_0_netconfig_actionbar_back);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.netconfig_ok_btn:
                // Both values go to the presenter as raw text, including an empty or non-numeric
                // port; any checking is left to saveConfig.
                String addr = addressEdit.getText().toString();
                String port = portEdit.getText().toString();
                presenter.saveConfig(addr, port, false);
                break;
            case R.id.netconfig_reback_btn:
                presenter.resetConfig(false);
                break;
            case R.id.right_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    public void showState(NetConfigPresenter.NetConfig state) {
        addressEdit.setText(state.getAddress());
        // The port is set as text, so NetConfig.getPort() supplies a String here; setText with an
        // int would be read as a resource id instead.
        portEdit.setText(state.getPort());
    }

    @Subscribe(tag = 42, thread = EventThread.MAIN_THREAD)
    public void showVideoView(boolean logout){
        presenter.resetConfig(true);
    }
}

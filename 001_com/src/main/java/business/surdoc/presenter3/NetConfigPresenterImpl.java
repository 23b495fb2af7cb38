/*
 * Edits the server address and port held in the shared user settings. loadConfig copies both into
 * a NetConfig and sends it to the view. saveConfig validates both values, stores them, reloads,
 * shows a message and closes the screen. resetConfig either shows a confirmation dialog or saves
 * fixed default values through the same validation.
 */
package business.surdoc.presenter3;

import android.text.TextUtils;

import business.surdoc.R;
import business.solroza.settings.UserSettings;
import business.solroza.dialog.AlertDialog;
import business.solroza.utils.ServiceLocator;
import business.solroza.view3.ErrorAwareView;

import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 负责处理网络配置页面
 */
public class NetConfigPresenterImpl implements NetConfigPresenter {

    private ErrorAwareView view;
    private UserSettings config;
    private NetConfig netConfig;

    public NetConfigPresenterImpl(ErrorAwareView netConfigView) {
        this.view = netConfigView;
        // The same settings object LoginPresenterImpl reads to build its first-login URL, so
        // values saved here change that URL.
        this.config = ServiceLocator.getInstance().getViewState().getPrefs();
        netConfig = new NetConfig();
    }

    @Override
    public void loadConfig() {
        netConfig.setAddress(config.getHttpBusiness());
        netConfig.setPort(config.getHttpPort());
        showConfig();
    }

    /**
     * Bound to ActivityEvent.STOP, so a stopped screen does not receive the state.
     */
    private void showConfig() {
        Observable.just(netConfig)
                .compose(view.getLifecycleProvider().<NetConfig>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<NetConfig>computationMainTransformer())
                .subscribe(new Consumer<NetConfig>() {

                    @Override
                    public void accept(NetConfig netConfig) throws Exception {
                        view.showState(netConfig);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Address is checked before port. On any failure an error dialog is shown and nothing is
     * stored or closed.
     */
    @Override
    public void saveConfig(String address, String port, boolean onlyValidate) {
        boolean validate = true;
        try {
            checkAddress(address);
            checkPort(port);
        } catch (SolrozaOpenAPIException e) {
            e.printStackTrace();
            validate = false;
            view.showErrorDialog(true, e);
        }
        if (validate) {
            config.setHttpBusiness(address);
            config.setHttpPort(port);
            // Reloading before finish pushes the stored values back to the view before the success
            // message.
            loadConfig();
            view.showMessageRes(R.string.netconfig_save_success);
            view.finish();
        }
    }

    private void checkAddress(String address) throws SolrozaOpenAPIException {
        if (TextUtils.isEmpty(address)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_address_empty));
        }

        if (!FormatUtils.isUrl(address)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_address_is_un_valid));
        }
    }

    /**
     * "8080" passes. "70000" is numeric but above 65535 and is rejected, and "0" is accepted
     * because the range includes 0. A numeric string too long for an int, such as "99999999999",
     * makes parseInt throw, and that exception becomes the same invalid-port error.
     */
    private void checkPort(String port) throws SolrozaOpenAPIException {
        if (TextUtils.isEmpty(port)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_port_empty));
        }

        if (!FormatUtils.isNumeric(port)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_port_is_un_valid));
        }
        try {
            int portValue = Integer.parseInt(port);
            if (portValue > 65535 || portValue < 0) {
                throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_port_is_un_valid));
            }
        } catch (NumberFormatException nfe) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_port_is_un_valid));
        }
    }

    @Override
    public void resetConfig(boolean continueOperation) {
        if (continueOperation) {
            // The default values go through the same checks, storing and finish as user input.
            saveConfig("http://files.example",
                    "80",
                    false);
        } else {
            // With false, only the confirmation dialog is shown and the settings stay unchanged.
            AlertDialog alertDialog = AlertDialog.newInstance(FormatUtils.getStringRes(R.string.alert), FormatUtils.getStringRes(R.string.alert_net_config_recover), FormatUtils.getStringRes(R.string.ok), FormatUtils.getStringRes(R.string.cancel), 42, 0);
            view.showDialogFragment(alertDialog);
        }
    }
}

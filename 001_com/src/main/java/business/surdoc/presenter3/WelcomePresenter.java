/*
 * Declares the welcome screen's actions: start, download, install or ignore an upgrade, and enter
 * the app.
 */
package business.surdoc.presenter3;

import com.obnotro.bean.UpgradeInfo;

public interface WelcomePresenter {
    public void start();

    public void downloadUpgrade(UpgradeInfo upgradeInfo);

    public void installUpgrade(UpgradeInfo upgradeInfo);

    public void ignoreUpgrade(UpgradeInfo upgradeInfo);

    public void enterApp();
}

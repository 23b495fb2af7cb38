/*
 * Process-wide holder that lazily creates one instance each of several controllers and the account
 * manager on first request, then returns that same object afterwards. getInstance creates the
 * locator itself in the same way. JwtImageFetcher reads the JWT from the AccountManager that
 * getViewState returns.
 */
package business.solroza.utils;

import business.solroza.account.AccountManager;
import business.solroza.download.DownloadController;
import business.solroza.download.PreviewController;
import business.solroza.download.UpgradeDownloadController;
import business.solroza.upload.UploadController;

public class ServiceLocator
{
    private static ServiceLocator instance;

    public DownloadFileMonitor getPresenter() {
        if (presenter == null) {
            presenter = new DownloadFileMonitor();
        }
        return presenter;
    }

    private DownloadFileMonitor presenter;

    /**
     * Every caller shares this AccountManager, so its JWT is the one that JwtImageFetcher sends on
     * image requests.
     */
    public AccountManager getViewState() {
        if (viewState == null) {
            viewState = new AccountManager();
        }
        return viewState;
    }

    private AccountManager viewState;

    public UploadController getLocalStore() {
        if (localStore == null) {
            localStore = new UploadController();
        }
        return localStore;
    }

    private UploadController localStore;

    public PreviewController getTaskRunner() {
        if (taskRunner == null) {
            taskRunner = new PreviewController();
        }
        return taskRunner;
    }

    private PreviewController taskRunner;

    public DownloadController getFileStore() {
        if (fileStore == null) {
            fileStore = new DownloadController();
        }
        return fileStore;
    }

    private DownloadController fileStore;
    private UpgradeDownloadController cloudStore;

    public UpgradeDownloadController getCloudStore() {
        if (cloudStore == null) {
            cloudStore = new UpgradeDownloadController();
        }
        return cloudStore;
    }

    /**
     * Private, so getInstance is the only way to obtain the locator.
     */
    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }
}

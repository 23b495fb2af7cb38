/*
 * Welcome page with an added progress bar that can be shown and advanced.
 */
package business.surdoc.view;

/**
 * 启动页（SolrozaActivity）
 */
public interface SurdocView extends WelcomeView {
    void setProgressVisible(boolean isVisible);

    void incrementProgress(int progress);
}

/*
 * Declares loading, saving and resetting of the server address and port on the network
 * configuration screen, and nests the holder passed to the view.
 */
package business.surdoc.presenter3;

/**
 * 负责处理网络配置页面
 */
public interface NetConfigPresenter {

    /**
     * 加载当前配置信息
     */
    void loadConfig();

    /**
     * 保存当前配置信息
     *
     * @param address      服务器地址
     * @param port         服务器端口
     */
    void saveConfig(String address, String port, boolean onlyValidate);

    /**
     * 重置当前配置信息
     *
     * @param continueOperation 是否真正重置配置信息,false表示要展示对话框显示alert信息
     */
    void resetConfig(boolean continueOperation);

    /**
     * Both values are kept as strings, exactly as they are stored in the settings and entered by
     * the user.
     */
    class NetConfig {
        private String port;
        private String address;

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}

/*
 * Extends the skin list contract with loading skins, applying or clearing a choice, and a selected
 * check. It also defines SkinState for the screen's data.
 */
package business.surdoc.presenter3;

import java.util.List;

public abstract class SkinPresenter implements SkinAdapter {

    /**
     * 加载皮肤选项
     */
    public abstract void loadSkins();

    /**
     * 是否选择了皮肤
     */
    public abstract boolean isSkinSelected();

    /**
     * 套用所选择的皮肤
     */
    public abstract void applySelectedSkin();

    /**
     * 清除皮肤选项
     */
    public abstract void clearSelection();

    /**
     * Tracks two choices: selectedSkin is the skin in use, and pendingSkin is the one tapped but
     * not yet applied. The fields are package-private, so SkinPresenterImp in the same package
     * reads state.selectedSkin directly.
     */
    public class SkinState {
        List<SkinItem> skins;
        SkinItem selectedSkin;
        SkinItem pendingSkin;

        public List<SkinItem> getSkins() {
            return skins;
        }

        public void setSkins(List<SkinItem> skins) {
            this.skins = skins;
        }

        /**
         * @return 已选择皮肤
         */
        public SkinItem getSelectedSkin() {
            return selectedSkin;
        }

        public void setSelectedSkin(SkinItem selectedSkin) {
            this.selectedSkin = selectedSkin;
        }

        /**
         * @return 待确定皮肤
         */
        public SkinItem getPendingSkin() {
            return pendingSkin;
        }

        public void setPendingSkin(SkinItem pendingSkin) {
            this.pendingSkin = pendingSkin;
        }
    }
}

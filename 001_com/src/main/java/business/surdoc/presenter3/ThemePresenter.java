/*
 * Extends the theme list contract with loading themes, applying and saving the chosen theme, and a
 * check for whether a custom theme can be used. It also defines ThemeState for that screen's data.
 */
package business.surdoc.presenter3;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import java.util.List;

public abstract class ThemePresenter implements ThemeAdapter {

    /**
     * 加载皮肤选项
     */
    public abstract void loadThemes();

    /**
     * 修改所选择的主题
     */
    public abstract void applySelectedTheme();

    /**
     * 将所选择的主题保存下来
     */
    public abstract void saveThemeChoice();

    /**
     * @return 判断当前文档是否能套用自定义主题
     */
    public abstract boolean isThemeSelected();

    /**
     * Non-static inner class, so it is created through a presenter instance; ready and loaded
     * start false, while themes, selectedTheme, source and fileInfo stay null until set.
     */
    public class ThemeState {
        private boolean ready = false;
        private boolean loaded = false;
        private Source mSource;
        private FileInfo fileInfo;
        private List<ThemeItem> themes;
        private ThemeItem selectedTheme;

        public Source getSource() {
            return mSource;
        }

        public void setSource(Source source) {
            mSource = source;
        }

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public List<ThemeItem> getThemes() {
            return themes;
        }

        public void setThemes(List<ThemeItem> themes) {
            this.themes = themes;
        }

        public ThemeItem getSelectedTheme() {
            return selectedTheme;
        }

        public void setSelectedTheme(ThemeItem selectedTheme) {
            this.selectedTheme = selectedTheme;
        }
    }
}

/*
 * Defines the description screen contract: mark changes, send an update, show the state and decide
 * whether exit is allowed. It also holds the state object passed to the view.
 */
package business.surdoc.presenter3;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

public abstract class DescriptionPresenter {
    public abstract void fetchDescription();

    public abstract void updateDescription(String description);

    public abstract void showDescription();

    public abstract boolean canExit();

    /**
     * Non-static inner class, so each instance needs an enclosing presenter. It holds the file
     * info (write-only here), the source, the description text and a changed flag that starts
     * false.
     */
    public class DescriptionState {
        private FileInfo fileInfo;
        private Source source;
        private String description;
        private boolean changed = false;

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }
}

/*
 * Backs a tag editor for one file. Tags are split from the file's comma-separated tag string into
 * ThemeItems, and a DefaultTheme placeholder kept at the end of the list acts as the input row.
 * The view binds items through getViewType, createViewHolder and bindViewHolder. Typing lands in
 * the placeholder via afterTextChanged, saveThemeChoice turns the typed text into a real tag, and
 * tapping a selected tag deletes it. loadThemes commits pending input, joins the tags, sends them
 * through the model and closes the screen with result 11, while the ready flag marks unsaved edits
 * that isThemeSelected guards.
 */
package business.surdoc.presenter3;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import business.surdoc.R;
import business.surdoc.dialog.TagEditGiveUpDialog;
import business.solroza.model.TagsModel;
import business.solroza.model.TagsModelImp;
import business.surdoc.presenter3.ThemeAdapter.DefaultTheme;
import business.surdoc.presenter3.ThemeAdapter.ThemeItem;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.FileBrowserView;
import business.solroza.view3.RoleItemHolder;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.TagsInfo;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TagsPresenterImp extends ThemePresenter implements TextWatcher {

    private TagsModel model;
    /**
     * The input row's holder, set when the placeholder binds and null until then. saveThemeChoice
     * checks for null; afterTextChanged runs only through the watcher attached during that
     * binding.
     */
    private RoleItemHolder holder;
    private FileBrowserView view;

    private ThemeState tagsData;

    public TagsPresenterImp(FileBrowserView view, FileInfo fileInfo, Source source) {
        this.view = view;

        tagsData = new ThemeState();
        tagsData.setFileInfo(fileInfo);
        tagsData.setSource(source);

        // Example: "work,home" gives the items work and home, then the placeholder; a null or
        // empty string gives the placeholder alone.
        String fileTags = fileInfo.getFileTags();
        List<ThemeItem> themeItems = new ArrayList<>();
        if (!TextUtils.isEmpty(fileTags)) {
            String[] names = fileTags.split(",");
            for (String tag : names) {
                themeItems.add(new ThemeItem(tag));
            }
        }
        tagsData.setThemes(themeItems);
        refreshPlaceholder();
        tagsData.setSelectedTheme(new ThemeItem(""));
        model = new TagsModelImp();
    }


    @Override
    public void loadThemes() {
        saveThemeChoice();
        // Example: items a, b and the placeholder become "a,b", because the placeholder is skipped
        // and the trailing comma dropped. An empty list gives an empty string.
        Observable.just(tagsData.getThemes()).map(new Function<List<ThemeItem>, String>() {
            @Override
            public String apply(List<ThemeItem> themeItems) throws Exception {
                if (themeItems.size() == 0){
                    return "";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (ThemeItem themeItem : themeItems) {
                    if (themeItem instanceof DefaultTheme) {
                    } else {
                        // If the validator throws, map turns the exception into an error, so the
                        // error dialog shows and nothing is sent.
                        FormatUtils.validateTagName(themeItem.getName());
                        stringBuilder.append(themeItem.getName()).append(",");
                    }
                }
                if (stringBuilder.length() != 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            }
        }).flatMap(new Function<String, ObservableSource<HttpResult<TagsInfo>>>() {
            @Override
            public ObservableSource<HttpResult<TagsInfo>> apply(String s) throws Exception {
                return model.fetchTags(s, tagsData.getSource());
            }
        }).compose(view.getLifecycleProvider().bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(view.getLifecycleProvider(), FormatUtils.getStringRes(R.string.tags_update_success));
                    }
                }).subscribe(new Consumer<HttpResult<TagsInfo>>() {
            @Override
            public void accept(HttpResult<TagsInfo> tagsInfoHttpResult) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                view.showErrorDialog(true, throwable);
                view.showProgress(false);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                view.showProgress(false);
                // Result code 11 is non-zero, so ShareFolderPresenter.handleResult does not treat
                // it as canceled.
                view.setResult(11, new Intent());
                view.finish();
            }
        }, new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                view.showProgress(true);
            }
        });
    }

    /**
     * Removes the first element equal to a new DefaultTheme and appends a fresh one only while
     * fewer than 10 items remain. The placeholder therefore stays last and disappears once there
     * are 10 tags. Example: 9 tags give 10 items including the placeholder; 10 tags give no
     * placeholder.
     */
    private void refreshPlaceholder() {
        ThemeAdapter.DefaultTheme defaultTheme = new ThemeAdapter.DefaultTheme();
        tagsData.getThemes().remove(defaultTheme);
        if (tagsData.getThemes().size() < 10) {
            tagsData.getThemes().add(defaultTheme);
        }
    }

    @Override
    public void applySelectedTheme() {
        view.showData(tagsData);
        view.showFileAction(tagsData);
    }

    @Override
    public void saveThemeChoice() {
        // There is nothing to commit until the input row has been bound.
        if (holder == null || holder.textView == null) {
            return;
        }
        String name = holder.textView.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            // Any non-empty text marks unsaved edits, but whitespace-only text adds no tag.
            tagsData.setReady(true);
            if (TextUtils.isEmpty(name.trim())) {

            } else {
                ThemeAdapter.ThemeItem themeItem = new ThemeAdapter.ThemeItem(name.trim());
                // Removing before adding moves an existing equal tag to the end instead of
                // duplicating it; refreshPlaceholder then puts the placeholder back after it.
                tagsData.getThemes().remove(themeItem);
                tagsData.getThemes().add(themeItem);
                refreshPlaceholder();
            }
        }
        tagsData.setSelectedTheme(new DefaultTheme());
        applySelectedTheme();
    }


    @Override
    public boolean isThemeSelected() {
        // With unsaved edits, shows the give-up dialog and returns false; otherwise returns true.
        if (tagsData.isReady()) {
            view.showDialogFragment(TagEditGiveUpDialog.newInstance());
            return false;
        }
        return true;
    }

    @Override
    public int getViewType(int position) {
        // 2 is the input row, 3 the selected tag and 1 any other item; createViewHolder and
        // bindViewHolder branch on the same numbers.
        if (tagsData.getThemes().get(position) instanceof DefaultTheme) {
            return 2;
        } else if (tagsData.getThemes().get(position).equals(tagsData.getSelectedTheme())) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public RoleItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(this.view.getLifecycleProvider()).inflate(R.layout.item_edit_tag_layout, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(this.view.getLifecycleProvider()).inflate(R.layout.item_ready_delete_tag_layout, parent, false);
        } else {
            view = LayoutInflater.from(this.view.getLifecycleProvider()).inflate(R.layout.item_tag_layout, parent, false);
        }
        return new RoleItemHolder(view);
    }

    @Override
    public void bindViewHolder(RoleItemHolder holder, int position, final ThemeItem item, int viewType) {
        holder.textView.setText(item.getName());
        if (viewType == 2) {
            // The cast to EditText requires the edit layout's text view to be one. Removing this
            // watcher before adding it keeps a single registration across rebinds, and the cursor
            // is placed after the existing text.
            this.holder = holder;
            holder.textView.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.textView.setHint(R.string.edit_tag);
            holder.textView.removeTextChangedListener(this);
            holder.textView.addTextChangedListener(this);
            ((EditText) holder.textView).setSelection(item.getName().length());
        } else if (viewType == 3) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting marks unsaved edits; refreshPlaceholder can bring the input row
                    // back when the count falls from 10 to 9.
                    tagsData.setReady(true);
                    tagsData.getThemes().remove(item);
                    refreshPlaceholder();
                    applySelectedTheme();
                }
            });
        } else {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the tapped item whatever the current selection. After the redraw it
                    // reports view type 3 and binds with the delete click.
                    if (TextUtils.isEmpty(tagsData.getSelectedTheme().getName())) {
                        tagsData.setSelectedTheme(item);
                    }
                    else {
                        tagsData.setSelectedTheme(item);
                    }
                    applySelectedTheme();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Commas are stripped because loadThemes joins tags with commas. Example: typing "a,b"
        // leaves "ab".
        String name = s.toString();
        if (!TextUtils.isEmpty(name)) {
            name = name.replaceAll(",", "");
        }
        if (!TextUtils.isEmpty(name)) {
            tagsData.setReady(true);
        }
        // The watcher is detached around setText so rewriting the text does not call
        // afterTextChanged again, and the cursor goes back to the end.
        holder.textView.removeTextChangedListener(this);
        holder.textView.setText(name);
        ((EditText) holder.textView).setSelection(name.length());
        holder.textView.addTextChangedListener(this);
        holder.textView.requestFocus();
        // Writes the text into the last item, which is the placeholder while fewer than 10 tags
        // exist.
        tagsData.getThemes().get(tagsData.getThemes().size() - 1).setName(name);
        notifyTagsChanged();
    }

    private void notifyTagsChanged() {
        view.showFileAction(tagsData);
    }
}

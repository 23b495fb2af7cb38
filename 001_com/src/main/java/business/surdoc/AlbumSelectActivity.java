/*
 * Lists the folders found by the local file query as checkable rows named after each folder. Rows
 * are pre-checked when their folder matches a path from the SELECT_FOLDERS extra. On OK the
 * checked albums are saved to the backup setting. albums and the list rows share one index, which
 * onClick relies on to map checked rows back to paths.
 */
package business.surdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.utils.ServiceLocator;
import business.surdoc.utils.common.LocalFileQuery;

import com.obnotro.bean3.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择要自动备份的相册（含照片或视频的文件夹），确定后保存到设置（每个相册记为其中的一个文件）
 */
public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;
    private List<String> albums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_album);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("SELECT_FOLDERS");
        albums = queryAlbums();
        listView = new ListView(this);
        // Multiple choice lets isItemChecked report each row separately when OK is pressed.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (String album : albums) {
            // Each row shows the folder's name, so album /sdcard/DCIM/Camera/a.jpg appears as
            // Camera.
            names.add(new File(album).getParentFile().getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < albums.size(); i++) {
            listView.setItemChecked(i, isSelected(selected, albums.get(i)));
        }
        setContentView(listView);
    }

    /** The folders of the device's photos and videos, each as one of its files (what the backup lists the folder by). */
    private List<String> queryAlbums() {
        List<String> folders = new ArrayList<>();
        for (LocalFileInfo album : LocalFileQuery.queryFileInfos(this, 6, null)) {
            folders.add(album.getChildFilePath());
        }
        return folders;
    }

    private static boolean isSelected(List<String> selected, String album) {
        if (selected != null) {
            for (String path : selected) {
                // Two paths match when they share a parent folder, so a saved
                // /sdcard/DCIM/Camera/b.jpg checks album /sdcard/DCIM/Camera/a.jpg. A null list
                // checks nothing.
                if (new File(path).getParent().equals(new File(album).getParent())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.normal_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_tv);
        Button okButton = (Button) titleBar.findViewById(R.id.right_btn);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(this);
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_btn) {
            // A set keeps each path once, and with no row checked an empty set is passed to the
            // setting.
            Set<String> folders = new HashSet<>();
            for (int i = 0; i < albums.size(); i++) {
                if (listView.isItemChecked(i)) {
                    folders.add(albums.get(i));
                }
            }
            ServiceLocator.getInstance().getViewState().getPrefs().setAlbumBackupDir(folders);
        }
        // Reached by both the back button and OK, so leaving by back discards the checks.
        finish();
    }
}

package business.surdoc;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.utils.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 选择要自动备份的相册（含照片或视频的文件夹），确定后保存到设置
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
        albums = queryAlbums(selected);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, albums));
        for (int i = 0; i < albums.size(); i++) {
            listView.setItemChecked(i, selected != null && selected.contains(albums.get(i)));
        }
        setContentView(listView);
    }

    private List<String> queryAlbums(List<String> selected) {
        TreeSet<String> folders = new TreeSet<>();
        if (selected != null) {
            folders.addAll(selected);
        }
        Uri[] uris = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri uri : uris) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                continue;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).getParent() != null) {
                    folders.add(new File(path).getParent());
                }
            }
            cursor.close();
        }
        return new ArrayList<>(folders);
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
            Set<String> folders = new HashSet<>();
            for (int i = 0; i < albums.size(); i++) {
                if (listView.isItemChecked(i)) {
                    folders.add(albums.get(i));
                }
            }
            ServiceLocator.getInstance().getViewState().getPrefs().setAlbumBackupDir(folders);
        }
        finish();
    }
}

/*
 * Shows upload records in a vertical list whose adapter is created in onViewCreated.
 * findRecordPosition and updateRecords forward to that adapter and do nothing useful before it
 * exists. After building the list, the fragment posts event 30 with "1" through RxBus.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.R;
import business.solroza.presenter3.UploadFilePresenter;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.view.UploadListAdapter;

import com.obnotro.upload.bean.UploadRecord;

import java.util.ArrayList;
import java.util.List;

public class UploadListFragment extends BaseListFragment {

    /**
     * Null until initList runs, so calls made before onViewCreated return -1 or are silently
     * ignored.
     */
    private UploadListAdapter uploadListView;

    public static UploadListFragment newInstance(){
        return new UploadListFragment();
    }

    public int findRecordPosition(UploadRecord record, UploadFilePresenter presenter) {
        if (uploadListView == null) {
            return -1;
        }
        return uploadListView.getRecordPosition(record, presenter);
    }

    public void updateRecords(List<UploadRecord> records, UploadFilePresenter presenter) {
        if (uploadListView == null) {
            return;
        }
        uploadListView.setRecords(records, presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sur_upload_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);
        // Posted after initList, so the adapter already exists if a listener answers by calling
        // updateRecords.
        RxBus.getInstance().post(30, "1");
    }

    private void initList(View view) {
        RecyclerView mainList = (RecyclerView) view.findViewById(R.id.main_list_recyclerview);
        mainList.setLayoutManager(new LinearLayoutManager(context));
        uploadListView = new UploadListAdapter(context, new ArrayList<UploadRecord>());
        mainList.setAdapter(uploadListView);
        // Called after setAdapter, giving the adapter the RecyclerView it is shown in.
        uploadListView.attachRecyclerView(mainList);
    }

    @Override
    protected void readArguments() {

    }
}

/*
 * Card list of upload records whose presenter is set later, by setRecords or getRecordPosition.
 */
package business.surdoc.view;

import android.content.Context;

import business.solroza.presenter3.UploadFilePresenter;

import com.obnotro.upload.bean.UploadRecord;

import java.util.List;
import java.util.Objects;

/**
 * 上传列表，各项由 UploadFilePresenter 填充
 */
public class UploadListAdapter extends CardListAdapter<UploadRecord> {

    public UploadListAdapter(Context context, List<UploadRecord> records) {
        // There is no presenter yet, so setRecords must come before any card is bound.
        super(context, records, null);
    }

    public void setRecords(List<UploadRecord> records, UploadFilePresenter presenter) {
        this.presenter = presenter;
        replaceItems(records);
        notifyDataSetChanged();
    }

    /**
     * 找到记录所在的位置并用它的新状态刷新该项
     *
     * @return 位置，不在列表中时为 -1
     */
    public int getRecordPosition(UploadRecord record, UploadFilePresenter presenter) {
        for (int i = 0; i < getItemCount(); i++) {
            // Matches by _id with Objects.equals. The first match also replaces the presenter and
            // has its visible card refreshed with the new record.
            if (Objects.equals(items.get(i).get_id(), record.get_id())) {
                this.presenter = presenter;
                refreshItem(i, record);
                return i;
            }
        }
        return -1;
    }
}

/*
 * Defines the contract for the global upload list: callers register for transfer-state and
 * upload-task-count streams and unregister them when done, start, stop or delete all uploads or
 * delete one record, load the list and open settings. UploadState carries the records and the
 * current task count.
 */
package business.solroza.presenter3;

import android.content.Context;

import com.obnotro.upload.bean.UploadRecord;

import io.reactivex.Observable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局上传提示
 *
 */
public abstract class UploadFilePresenter implements ListViewHolderPresenter<UploadRecord> {

    //注册收到传输状态
    public abstract Observable registerReceiveState();

    //注册收到上传任务数
    public abstract Flowable registerReceiveUploadInTaskNumber();

    //注销收到传输状态
    public abstract void unregisterReceiveState();

    //注销收到上传任务数
    public abstract void unregisterReceiveUploadInTaskNumber();

    public abstract void setCurrentTab(int tab);


    //数据
    public static class UploadState{
        /**
         * Starts as an empty list, so getRecords returns non-null unless setRecords is passed
         * null; the task count defaults to 0.
         */
        private List<UploadRecord> records = new ArrayList<>();

        public List<UploadRecord> getRecords() {
            return records;
        }

        public void setRecords(List<UploadRecord> records) {
            this.records = records;
        }


        private int taskNumber;

        public int getTaskNumber() {
            return taskNumber;
        }

        public void setTaskNumber(int taskNumber) {
            this.taskNumber = taskNumber;
        }
    }

    //开始所有
    public abstract void startAll();

    //停止所有
    public abstract void stopAll();

    //删除所有
    public abstract void deleteAll();

    //删除
    public abstract void delete(UploadRecord record);

    //获取上传列表
    public abstract void getUploadList();

    //跳转到设置
    public abstract void goSettings(Context context);

}

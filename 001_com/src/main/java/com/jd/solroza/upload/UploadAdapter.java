/*
 * Binds a list of UploadFile records to list rows. Each row shows a type icon, the upload name, a
 * status message and a round progress control whose drawable level and progress follow the
 * record's status. getView builds or reuses a row through a ViewHolder kept as the row tag, then
 * hands it to updateProgress, which also wires the progress control's click to cancel or retry.
 * updateItem lets callers push a changed record: it copies the new values into the matching entry
 * by _id and, if that row is on screen, redraws it in place without calling notifyDataSetChanged.
 * That row lookup needs setListViewWrapper to have been called first.
 */
package com.jd.solroza.upload;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.solroza.R;

import com.android.annotations.NonNull;
import com.android.annotations.Nullable;
import com.obnotro.Constants;
import com.jd.solroza.dmv.beans.UploadFile;
import business.surdoc.view.RoundProgressBar;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;
import com.jd.util.T;
import com.nhaarman.listviewanimations.util.AdapterViewUtil;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

import java.io.File;
import java.util.List;

public class UploadAdapter extends BaseAdapter  {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Backing list held by reference. getCount reads its size and updateItem changes its entries
     * in place, so it must not be null.
     */
    private List<UploadFile> uploadFiles;
    /**
     * Controller fetched from ServiceContainer in the constructor. Row buttons send delete and
     * stop requests to it on new threads, and retry requests straight from the click.
     */
    private com.jd.upload.UploadFileController mUploadFileController;
    /**
     * Wrapper around the hosting list view. It stays null until setListViewWrapper is called, and
     * findViewForPosition throws IllegalStateException while it is null.
     */
    @Nullable
    private ListViewWrapper mListViewWrapper;

    /**
     * Replaces only the list reference; nothing here calls notifyDataSetChanged, so the view
     * redraws only when the caller triggers it.
     */
    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setListViewWrapper(@NonNull final ListViewWrapper listViewWrapper) {
        mListViewWrapper = listViewWrapper;
    }

    public ListViewWrapper getListViewWrapper() {
        return mListViewWrapper;
    }

    /**
     * The context is kept for more than inflating: updateProgress later loads status strings and
     * colours from it.
     */
    public UploadAdapter(Context context ,List<UploadFile> uploadFiles){
        this.mInflater = LayoutInflater.from(context) ;
        this.context = context ;
        this.uploadFiles = uploadFiles ;
        mUploadFileController = ServiceContainer.getInstance().getUploadFileController_2();
    }

    @Override
    public int getCount() {
        return uploadFiles.size();
    }

    @Override
    public UploadFile getItem(int position) {
        return uploadFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's database _id as the row id, so ids follow records rather than
        // positions.
        return getItem(position).get_id();
    }

    /**
     * Recycles rows. A null convertView gets a freshly inflated layout with its child views cached
     * in a ViewHolder tag; otherwise the cached holder is read back from the tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView==null)
        {
            viewHolder = new ViewHolder() ;
            convertView = mInflater.inflate(R.layout.upload_list_item, null) ;
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item) ;
            viewHolder.title = (TextView) convertView.findViewById(R.id.title) ;
            viewHolder.message = (TextView) convertView.findViewById(R.id.message) ;
            viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1) ;

            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.bt_delete);
            convertView.setTag(viewHolder) ;
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag() ;
        }
        final UploadFile uploadFile = getItem(position) ;
        ImageView icon = viewHolder.icon ;
        // Looks up the extension of the upload name in the shared extension map. A mapped value
        // becomes the icon drawable's level.
        Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt((uploadFile.getUploadName())));
        icon.setImageResource(R.drawable.b2_0_file_icon);
        // The same drawable serves every file type and its level picks the variant. An extension
        // with no mapping falls back to level 1.
        if(extType != null){
            icon.getDrawable().setLevel(extType);
        }else{
            icon.getDrawable().setLevel(1);
        }
        viewHolder.title.setText(uploadFile.getUploadName());

        // getView and updateItem both render status through this one method, so a row looks the
        // same whichever path drew it.
        updateProgress(viewHolder,uploadFile);

        // The listener captures this position's record and deletes it by _id on a new thread. The
        // entry is not removed from this adapter's list here.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadFileController.deleteUploadFile(uploadFile.get_id());
                    }
                }).start();
            }
        });
        return convertView;
    }

    /**
     * Matches the incoming record by _id, not by object identity. Status, error code and progress
     * are copied into the stored entry, so a later getView shows them too. A record whose _id is
     * not in the list is ignored. If the row is attached, its holder is redrawn at once;
     * off-screen rows pick up the values when next bound. Example: an update for the entry at
     * position 3, while only rows 0 to 2 are visible, changes the entry but touches no view.
     */
    public void updateItem(UploadFile uploadFile){

        final int position = findPositionBy_id(uploadFile.get_id());

        if (position != -1) {
            uploadFiles.get(position).setStatus(uploadFile.getStatus());
            uploadFiles.get(position).setErrorCode(uploadFile.getErrorCode());
            uploadFiles.get(position).setProgress((int) uploadFile.getProgress());
            Object object = getView(position);
            // Skips any child whose tag is not a ViewHolder before casting.
            if (object!=null && ((View)object).getTag() instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) ((View) object).getTag();
                if (viewHolder != null) {
                    updateProgress(viewHolder,uploadFile);
                }
            }
        }


    }


    /**
     * Private overload, unlike the adapter's three-argument getView: it only finds an already
     * attached row, inflates nothing, and returns null for an off-screen position.
     */
    private View getView(final int position){
        final View parentView = findViewForPosition(position);
        return parentView;
    }

    /**
     * Scans the visible children and maps each back to its adapter position, stopping at the first
     * match through the result check in the loop condition. Returns null when no visible child has
     * that position, such as a row scrolled out of view.
     */
    @Nullable
    private View findViewForPosition(final int position) {
        if (mListViewWrapper == null) {
            throw new IllegalStateException("Call setAbsListView on this ExpanableListItemAdapter!");
        }

        View result = null;
        for (int i = 0; i < mListViewWrapper.getChildCount() && result == null; i++) {
            final View childView = mListViewWrapper.getChildAt(i);

            if (childView != null && AdapterViewUtil.getPositionForView(mListViewWrapper, childView) == position) {
                result = childView;
            }
        }
        return result;
    }

    /**
     * Linear search returning the first index whose _id matches, or -1 when there is none; each
     * update costs time in proportion to the list size.
     */
    private int findPositionBy_id(long _id){
        int position = -1 ;
        for(int i=0; i<uploadFiles.size(); i++){
            UploadFile uploadFile = uploadFiles.get(i) ;
            if(uploadFile.get_id() == _id){
                position = i ;
                break ;
            }
        }
        return position ;
    }

    /**
     * Maps the status code to a message, a drawable level for the progress control and the
     * progress value shown. Of the listed statuses, only 0 keeps the record's real progress; the
     * others force progress to 0. An unlisted status leaves the message empty, the level at 0 and
     * the progress as stored. Status 3 is the error case: its message is picked from the error
     * code.
     */
    private void updateProgress(ViewHolder viewHolder,UploadFile uploadFile){
        final int status = uploadFile.getStatus();
        int progress = (int) uploadFile.getProgress() ;
        Log.e("updateProgress", status+"--" + uploadFile.getErrorCode());
        CharSequence messageString = "";
        int btnLevel = 0 ;
        switch (status){
            case 2:
                messageString = context.getText(R.string.pause);
                btnLevel = 1 ;
                progress = 0 ;
                break;
            case 1:
                messageString = context.getText(R.string.wait);
                btnLevel = 3 ;
                progress = 0 ;
                break;
            case 0:
                messageString = context.getText(R.string.uploading);
                btnLevel = 4 ;
                break;
            case 6:
                messageString = context.getText(R.string.uploading);
                btnLevel = 4 ;
                progress = 0 ;
                break;
            case 3:
                // Each listed positive or negative error code has its own string, and code 0 uses
                // the generic failure text.
                switch (uploadFile.getErrorCode()){
                    case 401:
                        //未经授权
                        messageString = context.getText(R.string.error_message_openapi_401);
                        break;

                    case 403:
                        //不允许访问
                        messageString = context.getText(R.string.error_message_openapi_403);
                        break;

                    case 404:
                        //没有匹配的链接
                        messageString = context.getText(R.string.error_message_openapi_404);
                        break;

                    case 507:
                        //超过用户可上传的最大空间，修改文件大小
                        messageString = context.getText(R.string.error_message_openapi_507);
                        break;

                    case -100:
                        //超过可上传文件类型，超过文件类型
                        messageString = context.getText(R.string.error_message_openapi_upload_type_beyond_limit);
                        break;

                    case -99:
                        //超过文件最大尺寸，修改文件大小
                        messageString = context.getText(R.string.error_message_openapi_upload_size_beyond_limit);
                        break;

                    case -101:
                        //文件被锁定
                        messageString = context.getText(R.string.error_message_openapi_file_is_lock);
                        break;

                    case -1:
                        //App其他错误
                        messageString = context.getText(R.string.error_message_openapi_upload_other_error);
                        break;

                    case 0:
                        //none
                        messageString = context.getText(R.string.Failed);
                        break;

                    default:
                        // Example: 502 is not listed but lies in [500, 600), so it shows the 5xx
                        // message; 600 or 418 fall through to the generic failure text.
                        if((uploadFile.getErrorCode() < 600) && (uploadFile.getErrorCode() >= 500)){
                            //2.0服务器错误，请稍后重试
                            messageString = context.getText(R.string.error_message_openapi_5xx);
                        }else{
                            messageString = context.getText(R.string.Failed);
                        }
                }
                btnLevel = 1 ;
                progress = 0 ;
                break;
            case 4:
                messageString = context.getText(R.string.Canceled);
                btnLevel = 1 ;
                progress = 0 ;
                break;
            case 5:
                messageString = context.getText(R.string.uploaded);
                btnLevel = 5 ;
                progress = 0 ;
                break;
            default:
                break;
        }


        viewHolder.message.setText(messageString);
        // Only the error status is drawn in red; all others use light grey.
        int i = status == 3 ? R.color.text_color_red: R.color.text_color_light_gray;
        viewHolder.message.setTextColor(context.getResources().getColor(i));
        viewHolder.progressBar.getDrawable().setLevel(btnLevel);
        viewHolder.progressBar.setProgress(progress);

        // The listener captures status as it was when this row was last drawn. A click acts on
        // that value until the row is bound or updated again.
        viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 4, 2 and 3 retry; 0, 6 and 1 cancel; 5 and any unlisted status do
                // nothing.
                switch (status){
                    case 4:
                        reUpload();
                        break;
                    case 2:
                        reUpload();
                        break;
                    case 0:
                        cancelUpload();
                        break;
                    case 6:
                        cancelUpload();
                        break;
                    case 3:
                        reUpload();
                        break;
                    case 1:
                        cancelUpload();
                        break;
                    default:
                        break;
                }
            }

            // Shows a stopping notice at once, then asks the controller on a new thread to stop
            // this _id.
            private void cancelUpload(){
                T.show(context, R.string.stop_ing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadFileController.stopUploadFile(uploadFile.get_id());
                    }
                }).start();
            }
            // Retries only when the local path is still a regular file; otherwise it shows the
            // path followed by an error message. Before retrying it refreshes the size from disk,
            // resets progress to 0 and sets status 1 (shown as waiting), then hands the record to
            // the controller.
            private void reUpload(){

                File file = new File(uploadFile.getPath()) ;

                if(!file.isFile()){
                    String no_file = uploadFile.getPath() +"\n" + context.getString(R.string.error_message_share_third_file) ;
                    T.show(context, no_file);
                }else {
                    uploadFile.set_id(uploadFile.get_id());
                    uploadFile.setFileSize(file.length());
                    uploadFile.setProgress(0);
                    uploadFile.setStatus(1);
                    mUploadFileController.retryUploadFile(uploadFile);
                }
            }
        });

    }
    /**
     * Per-row cache of child views, stored as the row's tag so that a recycled row is rebound
     * without repeated findViewById lookups.
     */
    class ViewHolder {

        LinearLayout itemLayout;

        ImageView icon;

        ImageView delete;

        TextView uploadState;

        TextView title;

        TextView message;

        LinearLayout subtitleLayout;

        RoundProgressBar progressBar;

    }
}

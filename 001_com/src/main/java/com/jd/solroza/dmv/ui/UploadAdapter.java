/*
 * Binds rows of an upload-table cursor to list items. Each row's status and error code decide its
 * message text, the text colour, the progress value and the drawable level of the round progress
 * control. newView inflates a row and caches its views in a ViewHolder, and bindView fills them
 * and attaches click handlers. Tapping the progress control stops or requeues that row's upload
 * through the shared controller, and the delete button removes it. Stop and delete calls run on
 * new threads, while retryUploadFile is called directly on the tap.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.solroza.R;
import business.surdoc.view.RoundProgressBar;

import com.obnotro.Constants;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.UploadFileController;
import com.jd.util.FileUtil;
import com.jd.util.StringUtil;
import com.jd.util.T;

import java.io.File;

/**
 * 
 * 上传列表的adapter
 *
 */
public class UploadAdapter extends CursorAdapter{
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * 上传操作控制器
	 */
	private UploadFileController uploadController;
	
	/**
	 * The controller is taken once from the shared container, so every row talks to the same
	 * instance.
	 */
	public UploadAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		//获取上传控制器，从容器中
		uploadController = ServiceContainer.getInstance().getUploadFileController();
	}
	
	/**
	 * Kept in the row tag so bindView can skip repeated findViewById calls; newView fills only the
	 * first five fields.
	 */
	class ViewHolder{
		ImageView icon; // 图标
	    TextView title; // 标题
		TextView message; // 消息体
		RoundProgressBar progressBar; // 进度条 
		ImageView delete;
		
		//下面的应该都没有用到
		LinearLayout itemLayout;
		TextView uploadState;
		LinearLayout subtitleLayout;
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Inflated without a parent, so the root layout params of the item are not resolved
		// against the list.
		View convertView = mInflater.inflate(R.layout.upload_list_item, null);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		viewHolder.message = (TextView) convertView.findViewById(R.id.message);
		viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
		// bt_delete is cast to ImageButton but stored in an ImageView field.
		viewHolder.delete = (ImageButton) convertView.findViewById(R.id.bt_delete);
		convertView.setTag(viewHolder);
		return convertView;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are looked up by name on every bind. The title falls back to the file name from
		// PATH when U_UPLOAD_NAME is null or empty.
		String filePath = cursor.getString(cursor.getColumnIndex("PATH"));
		final String uploadName = cursor.getString(cursor.getColumnIndex("U_UPLOAD_NAME"));
		String dates = cursor.getString(cursor.getColumnIndex("DATES"));
		String title;
		if(TextUtils.isEmpty(uploadName)){
			title = FileUtil.getFileNameWithDot(filePath);
		}else{
			title = uploadName;
		}
		final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String folderId = cursor.getString(cursor.getColumnIndex("FOlDER_ID"));
		final int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
		final int errorCode = cursor.getInt(cursor.getColumnIndex("U_ERROR_CODE"));
		int btnLevel = 0;
		int progress = cursor.getInt(cursor.getColumnIndex("UPLOAD_PROGRESS"));
		CharSequence messageString = "";
		// Status sets the message, progress and btnLevel. Status 0 keeps the stored progress, 6
		// shows uploading at progress 0, 1 is waiting, 2 paused, 3 error, 4 cancelled and 5 done.
		// An unlisted status keeps empty text, level 0 and the stored progress.
		switch (status) {
		case 4:
			//已取消
			messageString = context.getText(R.string.Canceled);
			progress = 0;
			btnLevel = 1;
			break;
		case 3:
			//上传错误
			switch (errorCode) {
			case 0:
				messageString = context.getText(R.string.Failed);
				break;
			case 401:
				messageString = context.getText(R.string.error_message_openapi_401);
				break;
			case 403:
				messageString = context.getText(R.string.error_message_openapi_403);
				break;
			case 404:
				messageString = context.getText(R.string.error_message_openapi_404);
				break;
			case 507:
				messageString = context.getText(R.string.error_message_openapi_507);
				break;
			case -99:
				messageString = context.getText(R.string.error_message_openapi_upload_size_beyond_limit);
				break;
			case -100:
				messageString = context.getText(R.string.error_message_openapi_upload_type_beyond_limit);
				break;
			case -1:
				messageString = context.getText(R.string.error_message_openapi_upload_other_error);
				break;
			case -101:
				messageString = context.getText(R.string.error_message_openapi_file_is_lock);
				break;
			default:
				//5xx错误
				if(errorCode < 600 && errorCode >= 500){
					messageString = context.getText(R.string.error_message_openapi_5xx);
				}else{
					messageString = context.getText(R.string.Failed);
				}
			}
			progress = 0;
			btnLevel = 1;
			break;
		case 0:
			//上传中
			btnLevel = 4;
			messageString = context.getText(R.string.uploading);
			break;
		case 2:
			//已暂停
			messageString = context.getText(R.string.pause);
			progress = 0;
			btnLevel = 1;
			break;
		case 5:
			//上传完成
			messageString = context.getText(R.string.uploaded);
			progress = 0;
			btnLevel = 5;
			break;
		case 6:
			//上传中
			btnLevel = 4;
			progress = 0;
			messageString = context.getText(R.string.uploading);
			break;
		case 1:
			//等待上传
			btnLevel = 3;
			progress = 0;
			messageString = context.getText(R.string.wait);
			break;
		}
		//item的状态
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		ImageView icon = viewHolder.icon;
		// The icon is reset to the shared file drawable, and its level then picks the type by file
		// extension. Level 1 is used when the extension is not in the mapping.
		Integer fileIcon = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(filePath));
		icon.setImageResource(R.drawable.b2_0_file_icon);
		if(fileIcon != null){
			icon.getDrawable().setLevel(fileIcon);
		}else{
			icon.getDrawable().setLevel(1);
		}
		viewHolder.title.setText(title);
		viewHolder.message.setText(messageString);
		int textColor;
		// Only error rows (status 3) get red text.
		if(status == 3){
			textColor = R.color.text_color_red;
		}else{
			textColor = R.color.text_color_light_gray;
		}
		viewHolder.message.setTextColor(context.getResources().getColor(textColor));

		//进度条更新
		
		viewHolder.progressBar.getDrawable().setLevel(btnLevel);
		viewHolder.progressBar.setProgress(progress);
		// The status captured at bind time decides the action. Statuses 3, 4 and 2 requeue the
		// upload, 1, 6 and 0 stop it, and 5 does nothing.
		viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据状态取消或重新上传
				switch (status) {
				case 3:
					//上传错误，重新上传文件
					reUpload();
					break;
				case 4:
					//上传取消，重新上传文件
					reUpload();
					break;
				case 1:
					//等待上传，取消上传
					cancelUpload();
					break;
				case 6:
					cancelUpload();
					break;
				case 0:
					cancelUpload();
					break;
				case 2:
					reUpload();
					break;
				}
			}
			// Shows the stopping toast, then stops the upload by row id on a new thread.
			private void cancelUpload(){
				T.show(context, R.string.stop_ing);
				new Thread(new Runnable() {
					public void run() {
						uploadController.stopUploadFile(_id);
					}
				}).start();
			}
			// Requeues only if the local path is still a file. The row id is reused with the
			// current size, progress 0 and status 1 (waiting). If the file is missing, its path is
			// shown with an error message instead.
			private void reUpload(){
				UploadFile uploadFile = new UploadFile();
				File file = new File(filePath);
				if(!file.isFile()){
					//文件不存在
					String message = filePath+"\n"+context.getString(R.string.error_message_share_third_file);
					T.show(context, message);
				}else{
					uploadFile.set_id(_id);
					uploadFile.setFileSize(file.length());
					uploadFile.setProgress(0);
					uploadFile.setStatus(1);
					uploadController.retryUploadFile(uploadFile);					
				}

			}
		});
		// Deletes the row's upload by id on a new thread, without asking for confirmation.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						uploadController.deleteUploadFile(_id);
					}
				}).start();
			}
		});
	}

}

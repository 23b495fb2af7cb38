/*
 * Callback contract for one upload: a server result on success, progress updates, or an error
 * carrying the failing file.
 */
package com.jd.upload;

import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpResult;

public interface SyncListener {
	//UploadFile 需要上传文件
	//HttpResult 服务器返回结果
	void success(UploadFile uploadFile, HttpResult result);
	//进度
	void progress(long progress);
	//失败
	void error(UploadFile uploadFile, SolrozaOpenAPIException err);

}

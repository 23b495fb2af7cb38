/*
 * Checks files against the enterprise upload limits held in the app state service: a size range
 * and an extension rule. Every check reads the cached UploadLimitInfo afresh, so it sees whatever
 * was last stored there; updateLimitInfo only starts a refresh and does not wait for it. The path,
 * URI and list entry points all end in checkFileInLimit, which tests existence, then size, then
 * type, and reports a breach by throwing. checkFileNameInTypeLimit applies the type rule alone,
 * and unparseable numbers in the limits are logged and that part of the check is skipped.
 */
package com.jd.solroza.upload.limit;

import android.content.Context;

import business.solroza.R;

import com.jd.solroza.dmv.beans.UploadLimitInfo;
import com.jd.solroza.services.AppStateService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.List;

public class LimitHelper {
    private AppStateService appStateService;
    private Context context;

    private UploadLimitInfo getUploadLimitInfo() {
        return appStateService.getUploadLimit(this.context);
    }

    public LimitHelper(Context mContext) {
        this.context = mContext;
        this.appStateService = ServiceContainer.getInstance().getAppStateService();
    }

    // 请求最新的限制信息，更新本地缓存
    public void updateLimitInfo() {
        // Starts a request through the controller from ServiceContainer. Results arrive later, so
        // checks made right after this call still use the previously cached limits.
        ServiceContainer.getInstance().getUploadLimitController(this.context).begin();
    }

    /**
     * 检查文件是否在上传限制信息内 uri
     * 
     * @throws com.jd.solroza.upload.limit.BeyondTypeLimitException
     */
    public void checkFileUriStringInLimit(String fileUri) throws FileNotFoundException, BeyondLengthLimitException, com.jd.solroza.upload.limit.BeyondTypeLimitException {
        // The string must be an absolute, hierarchical file: URI, otherwise URI.create or the
        // File(URI) constructor throws IllegalArgumentException.
        this.checkFileInLimit(new File(URI.create(fileUri)));
    }
    
    /**
     * 检查文件路径对应的文件是否在上传限制信息内
     */
    public void checkFilePathInLimit(String filePath) throws FileNotFoundException, BeyondLengthLimitException, com.jd.solroza.upload.limit.BeyondTypeLimitException {
    	this.checkFileInLimit(new File(filePath));
    }

    /**
     * 只验证文件类型
     * 
     * @param fileName
     * @throws com.jd.solroza.upload.limit.BeyondTypeLimitException
     */
    public void checkFileNameInTypeLimit(String fileName) throws com.jd.solroza.upload.limit.BeyondTypeLimitException {
        UploadLimitInfo.EnterpriseBean enterpriseInfo = this.getUploadLimitInfo().getEnterprise();
        // The extension is prefixed with an asterisk so it can be compared directly with the
        // semicolon-separated patterns in the allow and disallow lists.
        String ext = "*" + StringUtil.getExt(fileName);
        try{
            // Limit type 2 is a whitelist and 3 is a blacklist. Any other number applies no type
            // rule, and a non-numeric value is logged and applies none either.
            switch (Integer.parseInt(enterpriseInfo.getLimitType())) {
                case 2:
                    // Entries are compared with equals, so case and surrounding spaces must match
                    // exactly. An empty whitelist, or one with no matching entry, rejects the
                    // file.
                    String[] allowTypes = enterpriseInfo.getAllowType().split(";");
                    boolean isContains = false;
                    if (allowTypes.length != 0) {
                        for (String t : allowTypes) {
                            if (t.equals(ext)) {
                                isContains = true;
                                break;
                            }
                        }
                    }
                    if (!isContains) {
                        throw new BeyondTypeLimitException(context.getString(R.string.b2_0_upload_only_type, enterpriseInfo.getAllowType()));
                    }
                    break;
                case 3:
                    // A name is rejected only when its pattern appears in the disallow list, so an
                    // empty list lets every name pass.
                    String[] beyondTypes = enterpriseInfo.getDisAllowType().split(";");
                    if (beyondTypes.length != 0) {
                        boolean contains = false;
                        for (String t : beyondTypes) {
                            if (t.equals(ext)) {
                                contains = true;
                                break;
                            }
                        }
                        if (contains) {
                            throw new BeyondTypeLimitException(context.getString(
                                    R.string.b2_0_upload_un_contain_type, enterpriseInfo
                                            .getDisAllowType()));
                        }
                    }
                    break;
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * 检查文件是否在上传限制信息内
     * 
     * @throws com.jd.solroza.upload.limit.BeyondTypeLimitException
     */
    public void checkFileInLimit(File file) throws FileNotFoundException, BeyondLengthLimitException, com.jd.solroza.upload.limit.BeyondTypeLimitException {
        // Directories and missing paths fail here before any limits are read.
        if (!file.isFile()) {
            throw new FileNotFoundException();
        }
        UploadLimitInfo.EnterpriseBean enterpriseInfo = this.getUploadLimitInfo().getEnterprise();
        // 检查单个大小
        if(!enterpriseInfo.getIsUploadUnlimit().equals("1")){
            long fileLength = file.length();
            try{
                long max = Long.parseLong(enterpriseInfo.getUploadToSize());
                long min = Long.parseLong(enterpriseInfo.getUploadFromSize());
                // Both bounds are inclusive, e.g. min 0 and max 1048576 accept a file of exactly
                // 1048576 bytes and reject 1048577. Only NumberFormatException is caught below, so
                // the length exception reaches the caller, while a bad bound just skips the size
                // check.
                if (fileLength > max || fileLength < min) {
                    throw new BeyondLengthLimitException(context.getString(
                            R.string.b2_0_upload_size_beyond_limit,
                            StringUtil.toStringSize(min),
                            StringUtil.toStringSize(max)));
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        // 检查后缀名
        String ext = "*" + StringUtil.getExt(file.getName());

        try{
            // Applies the same type rule as checkFileNameInTypeLimit, after the size check, so a
            // file that breaks both limits reports the size error.
            switch (Integer.parseInt(enterpriseInfo.getLimitType())) {
                case 2:
                    String[] allowTypes = enterpriseInfo.getAllowType().split(";");
                    boolean isContains = false;
                    if (allowTypes.length != 0) {
                        for (String t : allowTypes) {
                            if (t.equals(ext)) {
                                isContains = true;
                                break;
                            }
                        }
                    }
                    if (!isContains) {
                        throw new BeyondTypeLimitException(context.getString(R.string.b2_0_upload_only_type, enterpriseInfo.getAllowType()));
                    }
                    break;
                case 3:
                    String[] beyondTypes = enterpriseInfo.getDisAllowType().split(";");
                    if (beyondTypes.length != 0) {
                        boolean contains = false;
                        for (String t : beyondTypes) {
                            if (t.equals(ext)) {
                                contains = true;
                                break;
                            }
                        }
                        if (contains) {
                            throw new BeyondTypeLimitException(context.getString(
                                    R.string.b2_0_upload_un_contain_type, enterpriseInfo
                                            .getDisAllowType()));
                        }
                    }
                    break;
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Entries are treated as file paths, not URIs. A missing file is logged and skipped, and the
     * first size or type breach stops the loop and propagates.
     */
    public void checkFilesInLimit(List<String> uriStringList) throws BeyondLengthLimitException, BeyondTypeLimitException {
        for (String uriString : uriStringList) {
            try {
                this.checkFilePathInLimit(uriString);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Wraps the CloudApi endpoints in static methods that return RxJava 2 Observables. Every call
 * builds a new Retrofit instance and CloudApi proxy, using either the plain client or the auth
 * client from DownloadConfig. Each request sends failures through ErrorConvertFunction, then maps
 * successful results through TokenErrorHandler, through ResultCheckFunction for multi-item
 * results, or through UserTokenErrorHandler for the text result. Several methods reject input that
 * contains emoji by returning an error Observable before any request is built. The list methods
 * fetch pages of 400 recursively into one PageResult that the public entry point creates, and the
 * history method fetches version batches keyed by the last version number until a short batch
 * arrives.
 */
package business.solroza.api;

import android.text.TextUtils;
import android.util.Log;

import business.solroza.R;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import com.obnotro.api.CloudApi;
import com.obnotro.bean3.AdLoginResultInfo;
import com.obnotro.bean3.ArrayHttpData;
import com.obnotro.bean3.DescriptionInfo;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.FileVersion;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LimitSizeInfo;
import com.obnotro.bean3.LoginResult;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.PicInfo;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.TagsInfo;
import com.obnotro.bean3.TextHttpResult;
import com.obnotro.bean3.UserResult;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.requestBody.FileClearDTOsBody;
import com.obnotro.utils.requestBody.FileDeleteDTOsBody;
import com.obnotro.utils.requestBody.FileMoveDTOsBody;
import com.obnotro.utils.requestBody.FileRestoreDTOsBody;
import com.obnotro.utils.requestBody.ShareFileCreateDTOBody;
import com.obnotro.utils.requestBody.ShareReceiverBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has no instance state: all methods are static, and the one field holds the Retrofit from the
 * most recent build.
 */
public class Api3Manager {


    /**
     * Both builders assign this on every request and return it at once. It is private and read
     * nowhere else, so it always holds whichever builder ran last.
     */
    private static Retrofit retrofit;

    /**
     * Builds a Retrofit on DownloadConfig.createClient(false, false). Only login and
     * getAdLoginInfo go through this plain variant.
     */
    private static Retrofit createRetrofit() {
        // The base URL is read from the preferences on each build, so a changed server address
        // applies from the next request onward.
        retrofit = new Retrofit.Builder()
                .client(DownloadConfig.createClient(false, false))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .baseUrl(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl())
                .build();

        return retrofit;
    }

    /**
     * Same as createRetrofit except that the client comes from createClient(true, false). Every
     * public method other than login and getAdLoginInfo uses this variant.
     */
    private static Retrofit createAuthRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(DownloadConfig.createClient(true, false))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .baseUrl(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl())
                .build();

        return retrofit;
    }

    /**
     * A new CloudApi proxy is made per request, because createRetrofit builds a fresh Retrofit
     * each time.
     */
    private static CloudApi createApi() {
        return createRetrofit()
                .create(CloudApi.class);
    }

    private static CloudApi createAuthApi() {
        return createAuthRetrofit()
                .create(CloudApi.class);
    }

    /**
     * Both credentials are checked for emoji first. On a match the returned Observable fails with
     * an API error carrying the solroza_error_tag_name_error text, and no request is sent.
     */
    public static Observable<HttpResult<LoginResult>> login(String username, String password) {
        if (FormatUtils.containsEmoji(new String[] {username, password})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        // onErrorResumeNext comes before map, so failures of the request go to
        // ErrorConvertFunction while TokenErrorHandler runs only on results that arrived. The same
        // pairing is used throughout the class.
        return createApi().login(username, password).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<HttpResult<AdLoginResultInfo>> getAdLoginInfo() {
        return createApi().getEnterpriseCustom().onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Sends newPassword then oldPassword, in that order, to the CloudApi logout endpoint over the
     * auth client.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> changePassword(String newPassword, String oldPassword) {
        return createAuthApi().logout(newPassword, oldPassword).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<HttpResult<UserResult>> getUserInfo() {
        return createAuthApi().getMyInfo().onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * The prepared request body is forwarded as given to uploadAvatar.
     */
    public static Observable<HttpResult<PicInfo>> uploadPic(RequestBody body) {
        return createAuthApi().uploadAvatar(body).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Passes the list to CloudApi.copyFiles. The multi-item response is checked by
     * ResultCheckFunction rather than TokenErrorHandler.
     */
    public static Observable<MutiHttpResult<MutiItemResult<FileInfo>>> moveFiles(List<FileMoveDTOsBody> body) {
        return createAuthApi().copyFiles(body).onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    /**
     * Wraps the single target id in a FileClearDTOsBody before sending.
     */
    public static Observable<MutiHttpResult<MutiItemResult<com.obnotro.bean3.Void>>> clearFiles(String targetId) {
        return createAuthApi().clearFiles(new FileClearDTOsBody(targetId)).onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    /**
     * Takes no arguments and returns a single result, so TokenErrorHandler is used instead of
     * ResultCheckFunction.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> clearRecycleBin() {
        return createAuthApi().clearAllFiles().onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Only fileName and fileId are emoji-checked. source must be non-null, because its id, share
     * file id and share-link token are read for the createFolder call.
     */
    public static Observable<HttpResult<FileInfo>> getSharedFileInfo(String fileName, Source source, String fileId, String fileSourceId) {
        if (FormatUtils.containsEmoji(new String[]{fileName, fileId})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().createFolder(fileName, source.getId(), fileId
                        , fileSourceId, source.getSharefileId(), source.getSharelinkToken())
                .onErrorResumeNext(new ErrorConvertFunction())
                .map(new TokenErrorHandler<>());
    }

    /**
     * Wraps the one body in a new list, so the same deleteFiles endpoint serves both single and
     * bulk deletes.
     */
    public static Observable<MutiHttpResult<MutiItemResult<FileInfo>>> deleteFile(FileDeleteDTOsBody body) {
        ArrayList<FileDeleteDTOsBody> fileDeleteDTOsBodies = new ArrayList<>();
        fileDeleteDTOsBodies.add(body);
        return createAuthApi().deleteFiles(fileDeleteDTOsBodies)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    public static Observable<MutiHttpResult<MutiItemResult<FileInfo>>> deleteFiles(List<FileDeleteDTOsBody> body) {
        return createAuthApi().deleteFiles(body)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    public static Observable<HttpResult<com.obnotro.bean3.Void>> cancelShare(String shareId) {
        return createAuthApi().deleteShareLink(shareId)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * The share file id and share-link token come from source, with userId sent between them.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> deleteShareFile(Source source, String userId) {
        return createAuthApi().cancelShare(source.getSharefileId(), userId, source.getSharelinkToken())
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<MutiHttpResult<MutiItemResult<FileInfo>>>  restoreFiles(List<FileRestoreDTOsBody> body) {
        return createAuthApi().restoreFiles(body)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    /**
     * Sends the list through CloudApi.moveFiles; its multi-item result is checked by
     * ResultCheckFunction.
     */
    public static Observable<MutiHttpResult<MutiItemResult<FileInfo>>> copyFiles(List<FileMoveDTOsBody> body) {
        return createAuthApi().moveFiles(body)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new ResultCheckFunction<>());
    }

    /**
     * Only fileId is emoji-checked. fileName goes to renameFile after the source id and fileId.
     */
    public static Observable<HttpResult<FileInfo>> createFile(Source source, String fileId, String fileName) {
        if (FormatUtils.containsEmoji(new String[]{fileId})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().renameFile(source.getId(), fileId, fileName, source.getSharefileId(), source.getSharelinkToken())
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * fileVersionId is sent to revertFileVersion along with the three Source values.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> renameFile(Source source, String fileVersionId) {
        return createAuthApi().revertFileVersion(source.getId(), fileVersionId, source.getSharefileId(), source.getSharelinkToken())
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Starts the history walk with -1, which makes fetchFileVersion use the sharefile endpoint for
     * the first batch. The fresh FileVersion has an empty file id, which marks that first batch.
     */
    public static Observable<HttpResult<FileVersion>> getFileHistory(Source source) {
        return getAllHistoryList(-1, source, new FileVersion());
    }

    /**
     * Each list entry point creates its accumulator with an empty list, because the recursive
     * helpers call getList().addAll on it. The page counter starts at "1".
     */
    public static Observable<HttpResult<PageResult<FileInfo>>> getRecycleList(String name) {
        PageResult<FileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllRecycleList("1", name, pageResult);
    }

    /**
     * The Source id, share file id and share-link token are forwarded to every page request of the
     * walk.
     */
    public static Observable<HttpResult<PageResult<FileInfo>>> getSimpleList(Source source, String name) {
        PageResult<FileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllSimpleList(source.getId(), "1", name, source.getSharefileId(), source.getSharelinkToken(), pageResult);
    }

    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getReceiveShareRootList(String name) {
        PageResult<ShareFileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllReceiveShareRootList("1", name, pageResult);
    }

    /**
     * Calls the helper with "1" in both its pageNo and keywords parameters. keywords is the value
     * the helper advances page by page.
     */
    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getShareRootList(Integer shareState, String name) {
        PageResult<ShareFileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllReceiveShareList("1", "1", name, pageResult);
    }

    /**
     * Puts name in the helper's first parameter and "1" in its second, and the second is the one
     * the helper advances.
     */
    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getMyShareRootList(String name, String fileType) {
        PageResult<ShareFileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllMyShareRootList(name, "1", fileType, pageResult);
    }

    /**
     * source is a String here and is forwarded unchanged to every page request.
     */
    public static Observable<HttpResult<PageResult<ShareLinkFileInfo>>> getShareLinkList(String source) {
        PageResult<ShareLinkFileInfo> pageResult = new PageResult<>();
        pageResult.setList(new ArrayList<>());
        return getAllMyShareLinkList("1", source, pageResult);
    }

    // Pages of 400 are fetched and collected into pageResult until the reported total is reached.
    private static Observable<HttpResult<PageResult<FileInfo>>> getAllRecycleList(String pageNo, String name, PageResult<FileInfo> pageResult) {
        // Logged at error level once per page, so a long list writes one log line per request.
        Log.e("Api3Manager", "getAllRecycleList pageNum:" + pageNo);
        // The request is built inside flatMap on Observable.just, so it is not created until
        // subscription. Each recursive call returns an Observable that is flattened into this same
        // chain.
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // Requests page pageNo with "400" in the limitSize position and name as the filter;
            // the two leading arguments are empty strings.
            return getRecycleFiles("", "", pageNo, "400", name).flatMap(result -> {
                // Appends to the accumulator shared by every level of the recursion, so the chain
                // should be subscribed only once. A second subscription would append the same
                // pages again.
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                // Another page is fetched only while fewer items have been gathered than the
                // server total and the page size is non-zero. Example: a total of 900 gives pages
                // 1, 2 and 3, with 400, 800 and 900 items gathered, and the third check ends the
                // walk.
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    // The next page number is the server's reported pageNum plus one, not pageNo
                    // plus one.
                    return getAllRecycleList((result.getData().getPageNum() + 1) + "", name, pageResult);
                }
                // The last page's HttpResult becomes the envelope, with its data swapped for the
                // accumulator. This class sets only the accumulator's list, so its total and page
                // fields keep their PageResult defaults.
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }

    /**
     * Same walk as the recycle list, with the Source values carried through every recursive call.
     */
    private static Observable<HttpResult<PageResult<FileInfo>>> getAllSimpleList(String userId, String pageNo, String name, String sharefileId, String shareLinkToken, PageResult<FileInfo> pageResult) {
        Log.e("Api3Manager", "getAllSimpleList pageNum:" + pageNo);
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // In getSimpleFilePage's order: userId goes first, pageNo fourth as pageNum, "400"
            // fifth as pageSize and name sixth, followed by the share file id and the share-link
            // token.
            return getSimpleFilePage(userId, "", "", pageNo, "400", name, sharefileId, shareLinkToken).flatMap(result -> {
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                // Same stop rule as the recycle walk: fewer gathered than the total, plus a
                // non-zero page size, triggers another request.
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    return getAllSimpleList(userId, (result.getData().getPageNum() + 1) + "", name, sharefileId, shareLinkToken, pageResult);
                }
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }

    /**
     * Walks the pages of getSharedWithMeList, which sends 0 as the first argument of
     * listReceivedShareFiles.
     */
    private static Observable<HttpResult<PageResult<ShareFileInfo>>> getAllReceiveShareRootList(String pageNo, String name, PageResult<ShareFileInfo> pageResult) {
        Log.e("Api3Manager", "getAllReceiveShareRootList pageNum:" + pageNo);
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // The values land in getSharedWithMeList's parameters as fileType = pageNo, pageSize =
            // "400" and pageNum = name.
            return getSharedWithMeList("", pageNo, "400", name).flatMap(result -> {
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    return getAllReceiveShareRootList((result.getData().getPageNum() + 1) + "", name, pageResult);
                }
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }

    /**
     * Walks getSharedByMeList pages. Here the page counter travels in keywords, while pageNo is
     * passed through unchanged to each level.
     */
    private static Observable<HttpResult<PageResult<ShareFileInfo>>> getAllReceiveShareList(String pageNo, String keywords, String name, PageResult<ShareFileInfo> pageResult) {
        // Prints keywords, which holds the current page number.
        Log.e("Api3Manager", "getAllReceiveShareRootList pageNum:" + keywords);
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // keywords fills the fileType slot of getSharedByMeList and name fills its pageNum
            // slot.
            return getSharedByMeList("", keywords, "400", name).flatMap(result -> {
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    // Advances keywords to the server's pageNum plus one and keeps pageNo as
                    // given.
                    return getAllReceiveShareList(pageNo, (result.getData().getPageNum() + 1) + "", name, pageResult);
                }
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }


    /**
     * The page counter travels in the second parameter, name. pageNo carries the text that
     * getMyShareRootList received as name.
     */
    private static Observable<HttpResult<PageResult<ShareFileInfo>>> getAllMyShareRootList(String pageNo, String name, String fileType, PageResult<ShareFileInfo> pageResult) {
        Log.e("Api3Manager", "getAllMyShareRootList pageNum:" + name);
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // Maps onto getShareFileList as rankType = pageNo, pageSize = the page counter,
            // pageNum = "400" and name = fileType.
            return getShareFileList(pageNo, "", name, "400", fileType).flatMap(result -> {
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    // Puts the server's pageNum plus one in the counter position and keeps pageNo
                    // and fileType.
                    return getAllMyShareRootList(pageNo, (result.getData().getPageNum() + 1) + "", fileType, pageResult);
                }
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }

    /**
     * Same walk over share links, with source forwarded as the last argument of each
     * getShareLinkFiles call.
     */
    private static Observable<HttpResult<PageResult<ShareLinkFileInfo>>> getAllMyShareLinkList(String pageNo, String source, PageResult<ShareLinkFileInfo> pageResult) {
        Log.e("Api3Manager", "getAllMyShareLinkList pageNum:" + pageNo);
        return Observable.just(pageResult).flatMap(pageResult1 -> {
            // pageNo fills getShareLinkFiles' pageSize slot and "400" fills its pageNum slot.
            return getShareLinkFiles("", pageNo, "400", source).flatMap(result -> {
                pageResult.getList().addAll(result.getData().getList());
                int size = result.getData().getTotal();
                if (pageResult.getList().size() < size && 0 != result.getData().getPageSize()) {
                    return getAllMyShareLinkList((result.getData().getPageNum() + 1) + "", source, pageResult);
                }
                result.setData(pageResult);
                return Observable.just(result);
            });
        });
    }

    /**
     * Each level fetches one batch keyed by maxNo, appends it into the shared fileVersion, and
     * recurses with the version number of the batch's last entry.
     */
    private static Observable<HttpResult<FileVersion>> getAllHistoryList(int maxNo, Source source, FileVersion fileVersion) {
        Log.e("Api3Manager", "getAllHistoryList maxNo:" + maxNo);
        // The request is built inside the first flatMap, so nothing is sent before subscription.
        // Unlike the page walks, the processing flatMap is chained outside, on the response.
        return Observable.just(fileVersion).flatMap(fileVersion1 -> {
            return fetchFileVersion(source, maxNo);
        }).flatMap(result -> {
            // This header copy runs only while fileVersion has no file id. That is true for the
            // fresh object from getFileHistory, so the first response must carry a non-empty file
            // id, or a later batch would reset the list again.
            FileVersion data = result.getData();
            if (TextUtils.isEmpty(fileVersion.getFileId())) {//首页
                fileVersion.setFileCreateBy(data.getFileCreateBy());
                fileVersion.setFileCreateTime(data.getFileCreateTime());
                fileVersion.setFileCreator(data.getFileCreator());
                fileVersion.setFileId(data.getFileId());
                fileVersion.setFileName(data.getFileName());
                fileVersion.setFileType(data.getFileType());
                fileVersion.setFileUpdateBy(data.getFileUpdateBy());
                fileVersion.setFileUpdateTime(data.getFileUpdateTime());
                fileVersion.setFileUpdator(data.getFileUpdator());
                fileVersion.setFileVersionId(data.getFileVersionId());
                fileVersion.setFileVersionNo(data.getFileVersionNo());
                // A new list owned by fileVersion receives every batch, instead of the first
                // response's own list.
                fileVersion.setFileVersions(new ArrayList<>());
            }
            fileVersion.getFileVersions().addAll(data.getFileVersions());
            // Example: 23 versions arrive as batches of 10, 10 and 3, and the third, being below
            // 10, ends the walk after three requests. With exactly 20, a third request is still
            // needed, because only a batch below 10 stops it.
            int size = data.getFileVersions().size();

            // fewer than 10 versions means this was the last batch
            if (0 == size || size < 10) {
                // As in the page walks, the last response's envelope is returned with its data
                // replaced by the accumulated FileVersion.
                result.setData(fileVersion);
                return Observable.just(result);
            }

            // The last entry's version number becomes maxNo for the next request. If that number
            // is 0 or below, fetchFileVersion uses the sharefile endpoint again.
            return getAllHistoryList(data.getFileVersions().get(data.getFileVersions().size() - 1).getFileVersionNo(), source, fileVersion);
        });


    }

    /**
     * Arguments go straight through to listRecycleBin in the same order. Callers put the page
     * number third and "400" fourth.
     */
    private static Observable<HttpResult<PageResult<FileInfo>>> getRecycleFiles(String pageSize, String rankType, String pageNum, String limitSize, String name) {
        return createAuthApi().listRecycleBin(pageSize, rankType, pageNum, limitSize, name)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Forwards all eight arguments to listFiles in the same order.
     */
    private static Observable<HttpResult<PageResult<FileInfo>>> getSimpleFilePage(String rankType, String fileType, String startTime, String pageNum, String pageSize,
                                                                                  String fileId, String browseShareFile, String browseLink) {
        return createAuthApi().listFiles(rankType, fileType, startTime, pageNum, pageSize, fileId, browseShareFile, browseLink)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * The leading 0 is the only difference from getSharedByMeList, which sends 1 to the same
     * listReceivedShareFiles endpoint.
     */
    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getSharedWithMeList(String rankType, String fileType, String pageSize, String pageNum) {
        return createAuthApi().listReceivedShareFiles(0, rankType, fileType, pageSize, pageNum)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getSharedByMeList(String rankType, String fileType, String pageSize, String pageNum) {
        return createAuthApi().listReceivedShareFiles(1, rankType, fileType, pageSize, pageNum)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Forwards the five arguments to listMyShareFiles unchanged.
     */
    public static Observable<HttpResult<PageResult<ShareFileInfo>>> getShareFileList(String rankType, String fileType, String pageSize, String pageNum, String name) {
        return createAuthApi().listMyShareFiles(rankType, fileType, pageSize, pageNum, name)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<HttpResult<PageResult<ShareLinkFileInfo>>> getShareLinkFiles(String rankType, String pageSize, String pageNum, String name) {
        return createAuthApi().listShareLinks(rankType, pageSize, pageNum, name)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Returns a single FileInfo from getSimpleFile, not a page.
     */
    public static Observable<HttpResult<FileInfo>> getFileList(String rankType, String fileType, String pageSize) {
        return createAuthApi().getSimpleFile(rankType, fileType, pageSize)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    public static Observable<HttpResult<ShareFileInfo>> getShareFile(String fileId) {
        return createAuthApi().getShareFile(fileId)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Only fileName is emoji-checked. All values, including the receiver list, are packed into one
     * ShareFileCreateDTOBody with fileId placed last.
     */
    public static Observable<HttpResult<ShareFileInfo>> createShareFile(String fileId, String fileName, String endTime, String startTime, String message,
                                                                        String name, List<ShareReceiverBody> body) {
        if (FormatUtils.containsEmoji(new String[]{fileName})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().createShareFile(new ShareFileCreateDTOBody(fileName, endTime,  startTime, message,  name, body, fileId))
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Uses listAllShareRoles, whereas getRoleOptions uses listMyShareRoles. Both return the roles
     * wrapped in ArrayHttpData.
     */
    public static Observable<HttpResult<ArrayHttpData<RoleInfo>>> getRoles() {
        return createAuthApi().listAllShareRoles()
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    public static Observable<HttpResult<ArrayHttpData<RoleInfo>>> getRoleOptions() {
        return createAuthApi().listMyShareRoles()
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * roleName and description are emoji-checked, then sent with privileges to createShareRole.
     */
    public static Observable<HttpResult<RoleInfo>> updateRole(String roleName, String privileges, String description) {
        if (FormatUtils.containsEmoji(new String[]{roleName, description})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().createShareRole(roleName, privileges, description)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Checks rankType and message for emoji, then sends all five values, including ext, to
     * updateShareRole.
     */
    public static Observable<HttpResult<RoleInfo>> createRole(String roleName, String rankType, String fileType, String message, long ext) {
        if (FormatUtils.containsEmoji(new String[]{rankType, message})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().updateShareRole(roleName, rankType, fileType, message, ext)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * The single argument is passed unchanged to deleteShareRole.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> deleteRole(String fileType) {
        return createAuthApi().deleteShareRole(fileType)
                .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Picks the endpoint from fileVersionNo. A positive number goes to getFileVersion as a string,
     * so 7 becomes "7". Zero or below, such as the -1 from getFileHistory, goes to
     * getFileVersionBySharefile with no number.
     */
    private static Observable<HttpResult<FileVersion>> fetchFileVersion(Source source, int fileVersionNo) {
        if (fileVersionNo > 0) {
            return createAuthApi().getFileVersion(source.getId(), "" + fileVersionNo, source.getSharefileId(), source.getSharelinkToken())
                    .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        } else {
            return createAuthApi().getFileVersionBySharefile(source.getId(), source.getSharefileId(), source.getSharelinkToken())
                    .onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        }
    }

    /**
     * Page size is fixed at "400" as the third argument and the caller supplies the page number,
     * so this returns one page rather than a full walk.
     */
    public static Observable<HttpResult<PageResult<SimpleUserInfo>>> getUserList(String rankType, String pageNum) {
        return createAuthApi().listDeptUsers(rankType, pageNum, "400").onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Only name is emoji-checked. The other eight arguments sent to listUsers are constants, with
     * "400" third and "1" in the fourth and last positions.
     */
    public static Observable<HttpResult<PageResult<UserResult>>> getUserPage(String name, String rankType) {
        if (FormatUtils.containsEmoji(new String[]{name})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().listUsers(name, rankType, "400",  "1", "0", "0", "0", "0", "0", "1").onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    // The endpoint depends on whether an id is given and whether ext is set.
    public static Observable<HttpResult<ShareLinkFileInfo>> createShareLink(String fileId, String id, boolean enabled, String rankType, long ext, String roleId, String message) {
        // Only rankType is emoji-checked before an endpoint is chosen.
        if (FormatUtils.containsEmoji(new String[]{rankType})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        // Four cases: an empty id with an ext of 5 goes to createPublicShareLink with "5"; an
        // empty id with ext 0 goes to createPrivateShareLink without ext; an id with ext 0 goes to
        // createShareLinkWithPrivs; an id with a non-zero ext goes to createShareLink. In every
        // branch enabled is sent as "1" or "0".
        if (TextUtils.isEmpty(id) && ext != 0) {
            return createAuthApi().createPublicShareLink(fileId, enabled ? "1" : "0", rankType, ext + "", roleId, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        } else if (TextUtils.isEmpty(id) && ext == 0) {
            return createAuthApi().createPrivateShareLink(fileId, enabled ? "1" : "0", rankType, roleId, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        } else if (!TextUtils.isEmpty(id) && ext == 0) {
            return createAuthApi().createShareLinkWithPrivs(fileId, id, enabled ? "1" : "0", rankType, roleId, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        } else {
            return createAuthApi().createShareLink(fileId, id, enabled ? "1" : "0", rankType, ext + "", roleId, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
        }
    }

    /**
     * Sends fileState and fileId, in that order, to setShareLinkStatus.
     */
    public static Observable<HttpResult<com.obnotro.bean3.Void>> updateShareFile(String fileState, String fileId) {
        return createAuthApi().setShareLinkStatus(fileState, fileId).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    public static Observable<HttpResult<PageResult<FileInfo>>> searchFiles(String color, String no,  String content, String templateId
            ,  String createFileMinTime, String updateFileMaxTime, String updateFileMinTime, String fileType, String msgModelSetIds, String objTypes, String openId, String orderState
    ,  String pageNum, String pageSize, String reserved, String rankType, String ruleId) {
        // Of the many filters, only content, templateId, createFileMinTime and updateFileMaxTime
        // are emoji-checked.
        if (FormatUtils.containsEmoji(new String[]{content, templateId, createFileMinTime, updateFileMaxTime})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        // A fixed "400" is inserted between pageSize and reserved, so the endpoint gets one more
        // argument than this method takes.
        return createAuthApi().searchFiles(color, no, content, templateId, createFileMinTime, updateFileMaxTime, updateFileMinTime, fileType, msgModelSetIds, objTypes, openId,  orderState, pageNum, pageSize, "400", reserved, rankType, ruleId).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }


    public static Observable<HttpResult<PageResult<ShareFileInfo>>> searchShareFiles(String isShareWithMe, String content
            , String createFileMinTime, String updateFileMaxTime, String updateFileMinTime, String fileType
            , String msgModelSetIds, String objTypes, String openName, String orderState, String pageNum, String pageSize
            ,  String reserved, String rankType, String ruleId, String updateUserName) {
        // content and the three time bounds are the only emoji-checked values.
        if (FormatUtils.containsEmoji(new String[]{content, createFileMinTime, updateFileMaxTime, updateFileMinTime})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        // A fixed "400" is inserted between reserved and rankType in the searchReceivedShareFiles
        // call.
        return createAuthApi().searchReceivedShareFiles(isShareWithMe, content, createFileMinTime,  updateFileMaxTime,  updateFileMinTime,  fileType,  msgModelSetIds, objTypes, openName,  orderState,  pageNum
                 , pageSize, reserved, "400", rankType, ruleId, updateUserName ).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());
    }

    /**
     * Checks name for emoji, then sends the four values to CloudApi.deleteTags and returns
     * TagsInfo.
     */
    public static Observable<HttpResult<TagsInfo>> getFileTags(String name, String rankType, String fileType, String message) {
        if (FormatUtils.containsEmoji(new String[]{name})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().deleteTags(name, rankType, fileType, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Checks name for emoji, then sends the four values to updateDescription and returns
     * DescriptionInfo.
     */
    public static Observable<HttpResult<DescriptionInfo>> getFileDescription(String name, String rankType, String fileType, String message) {
        if (FormatUtils.containsEmoji(new String[]{name})) {
            return Observable.error(SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_tag_name_error)));
        }
        return createAuthApi().updateDescription(name, rankType, fileType, message).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }

    /**
     * Reads a LimitSizeInfo for name through getFileSizeLimit, with no emoji check.
     */
    public static Observable<HttpResult<LimitSizeInfo>> getSizeLimit(String name) {
        return createAuthApi().getFileSizeLimit(name).onErrorResumeNext(new ErrorConvertFunction()).map(new TokenErrorHandler<>());

    }
    /**
     * msgModelSetIds fills the first two arguments of setFileSizeLimit, followed by limitSize.
     * This is the only method whose result goes through UserTokenErrorHandler.
     */
    public static Observable<TextHttpResult> getFileContent(String msgModelSetIds, long limitSize) {
        return createAuthApi().setFileSizeLimit(msgModelSetIds, msgModelSetIds, limitSize).onErrorResumeNext(new ErrorConvertFunction()).map(new UserTokenErrorHandler());
    }
}

/*
 * Declares the cloud-drive REST endpoints as a Retrofit interface; each method returns an RxJava
 * Observable that makes the HTTP call when it is subscribed, and its return type names the
 * response wrapper the converter fills. Every path starts with a slash, so Retrofit resolves it
 * against the host of the base URL and drops any path the base URL carries. Many calls take
 * optional sharefileId and sharelinkToken values; Retrofit leaves out any @Query or @Field whose
 * value is null, so passing null sends the request without them. Several methods share one
 * endpoint and differ only in which parameters they send.
 */
package com.obnotro.api;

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
import com.obnotro.bean3.TagsInfo;
import com.obnotro.bean3.TextHttpResult;
import com.obnotro.bean3.UserResult;
import com.obnotro.bean3.Void;
import com.obnotro.utils.requestBody.FileClearDTOsBody;
import com.obnotro.utils.requestBody.FileDeleteDTOsBody;
import com.obnotro.utils.requestBody.FileMoveDTOsBody;
import com.obnotro.utils.requestBody.FileRestoreDTOsBody;
import com.obnotro.utils.requestBody.ShareFileCreateDTOBody;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 云盘API
 */
public interface CloudApi {
    /**
     * Both values travel as request headers rather than form fields; a null header value is left
     * out of the request.
     */
    @POST("/yunpan/logout")
    Observable<HttpResult<Void>> logout(
            @Header("app-id") String appId,
            @Header("client-type") String clientType
    );

    /**
     * The part name carries a filename into the Content-Disposition header: Retrofit writes
     * form-data; name=" followed by the value and a closing quote, so the header becomes
     * form-data; name="file"; filename="111". The RequestBody supplies the part's own content
     * type.
     */
    @POST("/yunpan/my/avatar")
    @Multipart
    Observable<HttpResult<PicInfo>> uploadAvatar(
            @Part(value = "file\"; filename=\"111") RequestBody image
    );

    /**
     * The Retrofit converter serializes the list as the request body, and the fixed header labels
     * it JSON; the response uses the same multi-item wrapper as move, copy and restore.
     */
    @Headers("Content-Type: application/json")
    @POST("/yunpan/file/delete")
    Observable<MutiHttpResult<MutiItemResult<FileInfo>>> deleteFiles(
            @Body List<FileDeleteDTOsBody> items
    );

    /**
     * Sent as an application/x-www-form-urlencoded body; Retrofit URL-encodes both values, so
     * characters such as & or = in a password arrive intact.
     */
    @FormUrlEncoded
    @POST("/yunpan/login")
    Observable<HttpResult<LoginResult>> login(
            @Field("username") String username,
            @Field("password") String password
    );

    @GET("/yunpan/my/info")
    Observable<HttpResult<UserResult>> getMyInfo();

    /**
     * All ten filters are Strings, including paging and flags, so the caller formats numbers and
     * booleans, and any null one is left out. For example, realName "li", pageNum "1", pageSize
     * "20" and the rest null gives ?realName=li&pageNum=1&pageSize=20.
     */
    @GET("/yunpan/user/list")
    Observable<HttpResult<PageResult<UserResult>>> listUsers(
            @Query("realName") String realName,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("withDept") String withDept,
            @Query("withOrg") String withOrg,
            @Query("byDept") String byDept,
            @Query("byOrg") String byOrg,
            @Query("querySubDept") String querySubDept,
            @Query("querySubOrg") String querySubOrg,
            @Query("status") String status
    );

    /**
     * Paged by pageNum and pageSize like listUsers, but scoped by a single deptId and returning
     * the smaller SimpleUserInfo.
     */
    @GET("/yunpan/user/userdeptlist")
    Observable<HttpResult<PageResult<SimpleUserInfo>>> listDeptUsers(
            @Query("deptId") String deptId,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize
    );

    /**
     * The DTO is serialized as a JSON body; the trailing slash in the path is kept in the request
     * URL.
     */
    @Headers("Content-Type: application/json")
    @POST("/yunpan/sharefile/")
    Observable<HttpResult<ShareFileInfo>> createShareFile(
            @Body ShareFileCreateDTOBody body
    );

    /**
     * The id is inserted into the path and URL-encoded, because encoded defaults to false.
     */
    @GET("/yunpan/sharefile/{fileId}")
    Observable<HttpResult<ShareFileInfo>> getShareFile(
            @Path("fileId") String fileId
    );

    /**
     * The Java parameter fileId is sent as the form field sharefileId; isCascad is a String, so
     * the caller chooses its text form.
     */
    @FormUrlEncoded
    @POST("/yunpan/sharefile/cancel")
    Observable<HttpResult<Void>> cancelShare(
            @Field("sharefileId") String fileId,
            @Field("isCascad") String isCascad,
            @Field("sharelinkToken") String token
    );

    /**
     * Shares its endpoint with searchReceivedShareFiles and filters only by shareType and
     * fileName. shareType is an Integer here but a String in listMyShareFiles; both are written
     * into the query with toString.
     */
    @GET("/yunpan/sharefile/myreceivefiles")
    Observable<HttpResult<PageResult<ShareFileInfo>>> listReceivedShareFiles(
            @Query("shareType") Integer shareType,
            @Query("fileName") String fileName,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy
    );

    @GET("/yunpan/sharefile/mysharefiles")
    Observable<HttpResult<PageResult<ShareFileInfo>>> listMyShareFiles(
            @Query("shareType") String shareType,
            @Query("fileName") String fileName,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy
    );

    /**
     * Same endpoint as listReceivedShareFiles, with the full set of search filters; null filters
     * are dropped, while an empty string is still sent, for example as name= with no value.
     */
    @GET("/yunpan/sharefile/myreceivefiles")
    Observable<HttpResult<PageResult<ShareFileInfo>>> searchReceivedShareFiles(
            @Query("hasSub") String hasSub,
            @Query("name") String name,
            @Query("description") String description,
            @Query("content") String content,
            @Query("tag") String tag,
            @Query("type") String type,
            @Query("category1") String category1,
            @Query("category2") String category2,
            @Query("sizeFrom") String sizeFrom,
            @Query("sizeTo") String sizeTo,
            @Query("updateTimeFrom") String updateTimeFrom,
            @Query("updateTimeTo") String updateTimeTo,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy,
            @Query("sharefileId") String shareFileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * Uses the same simplelist endpoint as listFiles but adds search filters such as hasSub,
     * content, and the size and update-time ranges. Each range bound is its own parameter, for
     * example sizeFrom "0" and sizeTo "1048576" with the other bounds null.
     */
    @GET("/yunpan/file/simplelist")
    Observable<HttpResult<PageResult<FileInfo>>> searchFiles(
            @Query("pid") String pid,
            @Query("hasSub") String hasSub,
            @Query("name") String name,
            @Query("description") String description,
            @Query("content") String content,
            @Query("tag") String tag,
            @Query("type") String type,
            @Query("category1") String category1,
            @Query("category2") String category2,
            @Query("sizeFrom") String sizeFrom,
            @Query("sizeTo") String sizeTo,
            @Query("updateTimeFrom") String updateTimeFrom,
            @Query("updateTimeTo") String updateTimeTo,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy,
            @Query("sharefileId") String shareFileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    // 设置文件大小限制
    @FormUrlEncoded
    @POST("/yunpan/file/{fileId}/limitsize")
    Observable<TextHttpResult> setFileSizeLimit(
            @Path("fileId") String fileId,
            @Field("fileId") String fileIdField,
            @Field("limit") long limit
    );

    // 获取文件大小限制
    @GET("/yunpan/file/{fileId}/size")
    Observable<HttpResult<LimitSizeInfo>> getFileSizeLimit(
            @Path("fileId") String fileId
    );

    /**
     * Fetches a single FileInfo by id; the two share parameters are dropped when null, so the same
     * call serves requests with or without them.
     */
    @GET("/yunpan/file/simplefile")
    Observable<HttpResult<FileInfo>> getSimpleFile(
            @Query("id") String id,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * Both version lookups use this path; this one adds the no parameter, while
     * getFileVersionBySharefile sends the request without it.
     */
    @GET("/yunpan/file/version")
    Observable<HttpResult<FileVersion>> getFileVersion(
            @Query("fileId") String fileId,
            @Query("no") String no,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    @GET("/yunpan/file/version")
    Observable<HttpResult<FileVersion>> getFileVersionBySharefile(
            @Query("fileId") String fileId,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * encoded = false is Retrofit's default, so each value is URL-encoded, and a name with spaces
     * or non-ASCII characters is escaped in the form body.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/rename")
    Observable<HttpResult<FileInfo>> renameFile(
            @Field(value = "id", encoded = false) String id,
            @Field(value = "name", encoded = false) String name,
            @Field(value = "strategy", encoded = false) String strategy,
            @Field(value = "sharefileId", encoded = false) String sharefileId,
            @Field(value = "sharelinkToken", encoded = false) String sharelinkToken
    );

    /**
     * Same endpoint and fields as UploadApi.createFolderRaw, which asks for the response as a
     * String instead of a parsed HttpResult.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/createFolder")
    Observable<HttpResult<FileInfo>> createFolder(
            @Field("name") String name,
            @Field("pid") String pid,
            @Field("description") String description,
            @Field("strategy") String strategy,
            @Field("sharefileId") String sharefileId,
            @Field("sharelinkToken") String sharelinkToken
    );

    /**
     * Mixes placements: fileId and fileVersionId go in the form body, while sharefileId and
     * sharelinkToken go in the URL query string.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/version/revert")
    Observable<HttpResult<Void>> revertFileVersion(
            @Field(value = "fileId", encoded = false) String fileId,
            @Field(value = "fileVersionId", encoded = false) String fileVersionId,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * The parameters run description first, then id; both are Strings, so swapping them still
     * compiles but fills the wrong fields.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/describe")
    Observable<HttpResult<DescriptionInfo>> updateDescription(
            @Field(value = "description", encoded = false) String description,
            @Field(value = "id", encoded = false) String id,
            @Field(value = "sharefileId", encoded = false) String sharefileId,
            @Field(value = "sharelinkToken", encoded = false) String sharelinkToken
    );

    /**
     * Move and copy take the same FileMoveDTOsBody list and return the same multi-item wrapper;
     * only the path differs.
     */
    @Headers("Content-Type: application/json")
    @POST("/yunpan/file/move")
    Observable<MutiHttpResult<MutiItemResult<FileInfo>>> moveFiles(@Body List<FileMoveDTOsBody> items);

    @Headers("Content-Type: application/json")
    @POST("/yunpan/file/copy")
    Observable<MutiHttpResult<MutiItemResult<FileInfo>>> copyFiles(@Body List<FileMoveDTOsBody> items);

    /**
     * A lighter variant of searchFiles on the same endpoint that sends only folder, name, type,
     * paging, order and share parameters.
     */
    @GET("/yunpan/file/simplelist")
    Observable<HttpResult<PageResult<FileInfo>>> listFiles(
            @Query("pid") String pid,
            @Query("name") String name,
            @Query("type") String type,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * Unlike listFiles, this call takes no pid or share parameters; the recycle bin is filtered by
     * name and type, paged and ordered.
     */
    @GET("/yunpan/file/recyclebin")
    Observable<HttpResult<PageResult<FileInfo>>> listRecycleBin(
            @Query("name") String name,
            @Query("type") String type,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy
    );

    /**
     * Takes a JSON list body like deleteFiles and returns FileInfo items in the multi-item
     * wrapper.
     */
    @Headers("Content-Type: application/json")
    @POST("/yunpan/file/restore")
    Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restoreFiles(@Body List<FileRestoreDTOsBody> items);

    /**
     * Varargs makes the body a Java array, which the converter serializes as an array; calling
     * clearFiles() with no arguments sends an empty array.
     */
    @Headers("Content-Type: application/json")
    @POST("/yunpan/file/clear")
    Observable<MutiHttpResult<MutiItemResult<Void>>> clearFiles(@Body FileClearDTOsBody... items);

    /**
     * A POST with no body and no parameters; the empty response type is the local Void bean, not
     * java.lang.Void.
     */
    @POST("/yunpan/file/clearAll")
    Observable<HttpResult<Void>> clearAllFiles();

    /**
     * Lists share links by fileName with String paging, like listMyShareFiles but without
     * shareType.
     */
    @GET("/yunpan/sharelink/list")
    Observable<HttpResult<PageResult<ShareLinkFileInfo>>> listShareLinks(
            @Query("fileName") String fileName,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("orderBy") String orderBy
    );

    /**
     * Four methods post to this same endpoint and differ only in the fields they send. This one
     * sends sharefileId but no expireTime, createShareLink sends both, and createPrivateShareLink
     * and createPublicShareLink omit sharefileId and differ in whether expireTime is sent.
     */
    @FormUrlEncoded
    @POST("/yunpan/sharelink/")
    Observable<HttpResult<ShareLinkFileInfo>> createShareLinkWithPrivs(
            @Field(value = "fileId", encoded = false) String fileId,
            @Field(value = "sharefileId", encoded = false) String sharefileId,
            @Field(value = "isPublic", encoded = false) String isPublic,
            @Field(value = "description", encoded = false) String description,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "visitKey", encoded = false) String visitKey
    );

    @FormUrlEncoded
    @POST("/yunpan/sharelink/")
    Observable<HttpResult<ShareLinkFileInfo>> createShareLink(
            @Field(value = "fileId", encoded = false) String fileId,
            @Field(value = "sharefileId", encoded = false) String sharefileId,
            @Field(value = "isPublic", encoded = false) String isPublic,
            @Field(value = "description", encoded = false) String description,
            @Field(value = "expireTime", encoded = false) String expireTime,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "visitKey", encoded = false) String visitKey
    );

    @FormUrlEncoded
    @POST("/yunpan/sharelink/")
    Observable<HttpResult<ShareLinkFileInfo>> createPrivateShareLink(
            @Field(value = "fileId", encoded = false) String fileId,
            @Field(value = "isPublic", encoded = false) String isPublic,
            @Field(value = "description", encoded = false) String description,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "visitKey", encoded = false) String visitKey
    );

    @FormUrlEncoded
    @POST("/yunpan/sharelink/")
    Observable<HttpResult<ShareLinkFileInfo>> createPublicShareLink(
            @Field(value = "fileId", encoded = false) String fileId,
            @Field(value = "isPublic", encoded = false) String isPublic,
            @Field(value = "description", encoded = false) String description,
            @Field(value = "expireTime", encoded = false) String expireTime,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "visitKey", encoded = false) String visitKey
    );

    /**
     * tags is a single String field, so the caller decides how several tags are combined into it.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/deleteTags")
    Observable<HttpResult<TagsInfo>> deleteTags(
            @Field(value = "tags", encoded = false) String tags,
            @Field(value = "id", encoded = false) String id,
            @Field(value = "sharefileId", encoded = false) String sharefileId,
            @Field(value = "sharelinkToken", encoded = false) String sharelinkToken
    );

    /**
     * The id sits between slashes and is URL-encoded, so an id containing / is sent as %2F rather
     * than adding a path segment.
     */
    @DELETE("/yunpan/sharelink/{id}/")
    Observable<HttpResult<Void>> deleteShareLink(@Path("id") String shareLinkId);

    /**
     * Both the id and the validity flag are path segments; for example, id "42" and status "1"
     * give PUT /yunpan/sharelink/42/status/1.
     */
    @PUT("/yunpan/sharelink/{id}/status/{isValid}")
    Observable<HttpResult<Void>> setShareLinkStatus(
            @Path("id") String shareLinkId,
            @Path("isValid") String status
    );

    /**
     * Both role lists return an ArrayHttpData wrapper instead of PageResult and take no paging
     * parameters.
     */
    @GET("/yunpan/sharefile_role/alllist")
    Observable<HttpResult<ArrayHttpData<RoleInfo>>> listAllShareRoles();

    @GET("/yunpan/sharefile_role/mylist")
    Observable<HttpResult<ArrayHttpData<RoleInfo>>> listMyShareRoles();

    /**
     * privs is sent as one String, under the same field name used when share links are created.
     */
    @FormUrlEncoded
    @POST("/yunpan/sharefile_role/")
    Observable<HttpResult<RoleInfo>> createShareRole(
            @Field(value = "name", encoded = false) String name,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "description", encoded = false) String description
    );

    /**
     * updateTime is a primitive long, so it can't be null and is always sent, written in decimal;
     * the id goes in the path and the editable fields in the form body.
     */
    @FormUrlEncoded
    @POST("/yunpan/sharefile_role/{id}/update")
    Observable<HttpResult<RoleInfo>> updateShareRole(
            @Path("id") String id,
            @Field(value = "name", encoded = false) String name,
            @Field(value = "privs", encoded = false) String privs,
            @Field(value = "description", encoded = false) String description,
            @Field(value = "updateTime", encoded = false) long updateTime
    );

    @DELETE("/yunpan/sharefile_role/{id}")
    Observable<HttpResult<Void>> deleteShareRole(@Path("id") String id);

    /**
     * Takes no parameters and returns the AdLoginResultInfo bean in the usual HttpResult wrapper.
     */
    @GET("/yunpan/enterprise/custom")
    Observable<HttpResult<AdLoginResultInfo>> getEnterpriseCustom();
}

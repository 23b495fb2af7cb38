/*
 * Declares the upload endpoints as Retrofit calls that return RxJava Observables. Digest and
 * existence checks, a metadata-only rapid upload and raw content uploads sit side by side. One
 * path, /yunpan/file/content, serves four methods told apart by HTTP verb: POST for initUpload,
 * GET for getUploadOffset and PUT for the two content uploads. Null query values are left out, so
 * optional fields can be passed as null.
 */
package com.obnotro.api;

import com.obnotro.bean3.DigestExistInfo;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.UploadIdInfo;
import com.obnotro.bean3.UploadOffsetInfo;
import com.obnotro.upload.MutiFile;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UploadApi {
    /**
     * Only the digest is sent; the answer comes back as DigestExistInfo inside the usual
     * HttpResult wrapper.
     */
    @GET("/yunpan/file/isExist")
    Observable<HttpResult<DigestExistInfo>> checkDigestExists(
            @Query("digest") String digest
    );

    /**
     * Same endpoint and fields as CloudApi.createFolder, but the response is declared as a bare
     * String, so the installed converter has to be able to produce a String from the body.
     */
    @FormUrlEncoded
    @POST("/yunpan/file/createFolder")
    Observable<String> createFolderRaw(
            @Field("name") String name,
            @Field("pid") String pid,
            @Field("description") String description,
            @Field("strategy") String strategy,
            @Field("sharefileId") String sharefileId,
            @Field("sharelinkToken") String sharelinkToken
    );

    /**
     * Looks up one FileInfo by id at the totalfile path, with the same optional share parameters
     * as getSimpleFile.
     */
    @GET("/yunpan/file/totalfile")
    Observable<HttpResult<FileInfo>> getTotalFile(
            @Query("id") String id,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * Checks the parent folder, name and contentDigest together, whereas checkDigestExists looks
     * only at the digest.
     */
    @GET("/yunpan/file/exist")
    Observable<HttpResult<FileInfo>> checkFileExists(
            @Query("pid") String pid,
            @Query("name") String name,
            @Query("contentDigest") String contentDigest,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken
    );

    /**
     * A POST with no body: every field, including size and the storage keys, is sent as a query
     * parameter, so each is a String the caller formats, for example size "4096" for a 4 KiB file.
     */
    @POST("/yunpan/file/rapidupload")
    Observable<HttpResult<FileInfo>> rapidUpload(
            @Query("pid") String pid,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken,
            @Query("localCreateTime") String localCreateTime,
            @Query("name") String name,
            @Query("strategy") String strategy,
            @Query("description") String description,
            @Query("contentDigest") String contentDigest,
            @Query("encContentDigest") String encContentDigest,
            @Query("size") String size,
            @Query("storageKey") String storageKey,
            @Query("encStorageKey") String encStorageKey
    );

    /**
     * Sends the whole content in one PUT; the fixed header declares the MutiFile body as
     * application/octet-stream, and the metadata travels in the query string alongside upload_id.
     */
    @PUT("/yunpan/file/content")
    @Headers("Content-Type: application/octet-stream")
    Observable<HttpResult<FileInfo>> uploadContent(
            @Query("pid") String pid,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken,
            @Query("upload_id") String uploadId,
            @Query("localCreateTime") String localCreateTime,
            @Query("name") String name,
            @Query("strategy") String strategy,
            @Query("description") String description,
            @Query("contentDigest") String contentDigest,
            @Query("encContentDigest") String encContentDigest,
            @Query("size") String size,
            @Query("storageKey") String storageKey,
            @Query("encStorageKey") String encStorageKey,
            @Body MutiFile body
    );

    /**
     * Differs from uploadContent by the Content-Range header and uploadType. In standard HTTP
     * form, the header names the byte span and the total, for example bytes 1024-2047/4096 for the
     * second 1 KiB chunk of a 4 KiB file.
     */
    @PUT("/yunpan/file/content")
    @Headers("Content-Type: application/octet-stream")
    Observable<HttpResult<FileInfo>> uploadContentRanged(
            @Query("pid") String pid,
            @Header("Content-Range") String contentRange,
            @Query("sharefileId") String sharefileId,
            @Query("sharelinkToken") String sharelinkToken,
            @Query("upload_id") String uploadId,
            @Query("uploadType") String uploadType,
            @Query("localCreateTime") String localCreateTime,
            @Query("name") String name,
            @Query("strategy") String strategy,
            @Query("description") String description,
            @Query("contentDigest") String contentDigest,
            @Query("encContentDigest") String encContentDigest,
            @Query("size") String size,
            @Query("storageKey") String storageKey,
            @Query("encStorageKey") String encStorageKey,
            @Body MutiFile file
    );

    /**
     * A POST that sends only uploadType and no body; the response carries an UploadIdInfo.
     */
    @POST("/yunpan/file/content")
    Observable<HttpResult<UploadIdInfo>> initUpload(
            @Query("uploadType") String uploadType
    );

    /**
     * A GET on the same path as the uploads; it sends a Content-Range header together with
     * uploadType and upload_id and gets back an UploadOffsetInfo.
     */
    @GET("/yunpan/file/content")
    Observable<HttpResult<UploadOffsetInfo>> getUploadOffset(
            @Header("Content-Range") String contentRange,
            @Query("uploadType") String uploadType,
            @Query("upload_id") String uploadId
    );
}

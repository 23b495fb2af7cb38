/*
 * Streams downloads from full URLs passed in place of a path; the ranged call adds an HTTP Range
 * header, such as bytes=1024-, to resume.
 */
package com.obnotro.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    @Streaming
    Observable<Response<ResponseBody>>  downloadFile(
            @Url String fileId
    );
    @GET
    @Streaming
    Observable<Response<ResponseBody>>  downloadFileRange(
            @Header("Range") String rangeHeader,
            @Url String url
    );
}

package com.obnotro.api;

import io.reactivex.n;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    @Streaming
    n<Response<ResponseBody>>  downloadFile(
            @Url String fileId
    );
    @GET
    @Streaming
    n<Response<ResponseBody>>  downloadFileRange(
            @Header("Range") String rangeHeader,
            @Url String url
    );
}

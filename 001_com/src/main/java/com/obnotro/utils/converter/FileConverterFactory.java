/*
 * Lets Retrofit send a MutiFile parameter as a MultipartRequestBody built around it; for every
 * other type it returns null, which makes Retrofit try the next factory.
 */
package com.obnotro.utils.converter;

import com.obnotro.upload.MultipartRequestBody;
import com.obnotro.upload.MutiFile;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把上传的MutiFile转成请求体：从其偏移处开始写出文件内容并报告进度
 */
public class FileConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The test is exact, so a subclass of MutiFile falls through to the next factory too.
        if (type != MutiFile.class) {
            return null;
        }
        return new Converter<MutiFile, RequestBody>() {
            @Override
            public RequestBody convert(MutiFile file) {
                return new MultipartRequestBody(file);
            }
        };
    }
}

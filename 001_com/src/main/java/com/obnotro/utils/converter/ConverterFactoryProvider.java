/*
 * Each call returns a new Retrofit converter factory backed by a default Gson instance.
 */
package com.obnotro.utils.converter;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 下载接口使用的数据转换器
 */
public class ConverterFactoryProvider {

    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}

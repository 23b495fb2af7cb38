package business.solroza.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients of the API, download and upload managers.
 */
public class DownloadConfig {

    /**
     * @param jwtEnable    send the user's jwt with each request
     * @param checkNetwork answer locally when the network type is not allowed (Wi-Fi only)
     */
    public static OkHttpClient createClient(boolean jwtEnable, boolean checkNetwork) {
        return new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(jwtEnable, checkNetwork))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }
}

/*
 * Fetches the upgrade list through a Retrofit client that parses XML with SimpleXml and returns
 * RxJava2 Observables. Each getUpgradeList call builds a fresh Retrofit instance and service, so
 * the base URL stored in preferences at that moment is used. The static field is overwritten each
 * time and is not reused.
 */
package business.solroza.api;

import business.solroza.utils.ServiceLocator;


import com.obnotro.bean.UpgradeList;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class UpgradeApi {

    private static Retrofit retrofit;

    /**
     * Rebuilding on every call trades allocation cost for always using the current base URL from
     * preferences.
     */
    private static Retrofit createRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(DownloadConfig.createClient(false, false)).addConverterFactory(
                        SimpleXmlConverterFactory.create()
                )
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(
                        // 更新域名使用config地址
                        ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl())
                .build();
        return retrofit;
    }

    private static com.obnotro.api.UpgradeApi createApi() {
        return createRetrofit().create(com.obnotro.api.UpgradeApi.class);
    }

    public static Observable<UpgradeList> getUpgradeList() {
        return createApi().getUpgradeList();
    }
}

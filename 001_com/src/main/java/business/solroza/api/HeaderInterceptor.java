package business.solroza.api;

import android.content.Context;
import android.os.Build;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.surdoc.utils.common.AppVersion;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.ServiceLocator;

import com.obnotro.Constants;
import com.obnotro.utils.Logger2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HeaderInterceptor implements Interceptor {
    private boolean enableJwt = false;
    private boolean testMode = false;
    private boolean checkNetwork = false;
    int testCounter;
    private Context context;

    public HeaderInterceptor(boolean jwtEnable, boolean checkNetwork) {
        this.enableJwt = jwtEnable;
        this.checkNetwork = checkNetwork;
        context = SurApplication.getInstance();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        getLocaleConstants();
        request.a().o()
            .b("locale", "android").c();

        Request.Builder re2 = request.newBuilder()

            .a("X-client-type", "android")
            .a("app-id", "yunpan")
            .a("app-version", AppVersion.getVersionName(SurApplication.getInstance()))
            .a("os", "android")
            .a("os-version", Build.VERSION.RELEASE)
            .a("device", Build.MODEL)
            .a("client-type", "app")
            .a("Connection", "close")

            .a("X-unique-id", ServiceLocator.getInstance().getViewState().getUniqueId()).a(request.a());
        if (enableJwt) {
            if (testMode) {
                re2.a("jwt", "test" + testCounter++);
            } else {
                re2.a("jwt", "" + ServiceLocator.getInstance().getViewState().getJwt());
            }
        }
        Request build = re2.build();
        Response response;
        if (checkNetwork && !NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
            Logger2.debug("ClientInterceptor", "NetworkType not allow");
            response = new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .code(context.getResources().getInteger(R.integer.network_unavailable))
                .a(context.getString(R.string.network_unavailable))
                .request(build)
                .body(ResponseBody.create(
                    MediaType.a("charset=UTF-8"),
                    context.getString(R.string.network_unavailable)))
                .build();
        } else {
            response = chain.proceed(build);
        }
        return response;
    }

    private Constants.LocaleCode getLocaleConstants() {
        Constants.LocaleCode localeCode = null;
        switch (AppVersion.getLanguage()) {
            case "en":
                localeCode = new Constants.LocaleCode.EnglishLocale();
                break;
            case "zh":
                localeCode = new Constants.LocaleCode.ChineseLocale();
                break;
            default:
                break;
        }
        return localeCode;
    }
}

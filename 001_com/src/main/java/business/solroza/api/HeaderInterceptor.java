/*
 * Adds fixed client headers to every outgoing OkHttp request: platform, app id, app and OS
 * versions, device model and a unique id from the view state. When enabled, it also adds a jwt
 * header. It can optionally block requests on networks that are not Wi-Fi or unrestricted by
 * returning a locally built response. The JWT and network-check switches are fixed by the
 * constructor.
 */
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
    /**
     * Suffix for the test jwt value; it is incremented after each use, so successive test requests
     * send "test0", "test1", and so on.
     */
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
        request.url().newBuilder()
            .addQueryParameter("locale", "android").build();

        // header() replaces any existing value with the same name instead of appending another.
        // The request URL is set back to the original, so only headers change.
        Request.Builder re2 = request.newBuilder()

            .header("X-client-type", "android")
            .header("app-id", "yunpan")
            .header("app-version", AppVersion.getVersionName(SurApplication.getInstance()))
            .header("os", "android")
            .header("os-version", Build.VERSION.RELEASE)
            .header("device", Build.MODEL)
            .header("client-type", "app")
            .header("Connection", "close")

            .header("X-unique-id", ServiceLocator.getInstance().getViewState().getToken()).url(request.url());
        if (enableJwt) {
            if (testMode) {
                re2.header("jwt", "test" + testCounter++);
            } else {
                // String concatenation makes a null jwt arrive as the literal text "null" rather
                // than dropping the header.
                re2.header("jwt", "" + ServiceLocator.getInstance().getViewState().getJwt());
            }
        }
        Request build = re2.build();
        Response response;
        // When blocked, chain.proceed is skipped and the request never leaves the device. The
        // caller receives a synthetic HTTP/1.1 response whose code comes from an integer resource
        // and whose message and body hold the network-unavailable text.
        if (checkNetwork && !NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
            Logger2.debug("ClientInterceptor", "NetworkType not allow");
            response = new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .code(context.getResources().getInteger(R.integer.network_unavailable))
                .message(context.getString(R.string.network_unavailable))
                .request(build)
                .body(ResponseBody.create(
                    MediaType.parse("charset=UTF-8"),
                    context.getString(R.string.network_unavailable)))
                .build();
        } else {
            // Only this branch sends the request over the network.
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

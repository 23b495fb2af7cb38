/*
 * Hooks into OkHttp's Authenticator callback, which runs when a response asks for authentication.
 * It keeps the LoginModel supplied at construction. After its opening check, it calls
 * SurUtil.logout and returns a copy of the failed request with an empty jwt header for OkHttp to
 * retry.
 */
package business.solroza.api;

import android.text.TextUtils;

import business.solroza.model.LoginModel;
import business.solroza.utils.SurUtil;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class JwtAuthenticator implements Authenticator {

    private LoginModel userModel;

    public JwtAuthenticator(LoginModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        if (TextUtils.isEmpty("")) {
            return null;
        }
        SurUtil.logout();
        return response.request().newBuilder()
                .header("jwt", "")
                .build();
    }
}

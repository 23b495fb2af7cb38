/*
 * Turns a Throwable from an Rx stream into an Observable that errors with a friendlier exception.
 * Socket, connect, timeout, unknown-host and protocol failures all become one API error carrying
 * the localized network-unavailable text. An HTTP error response has its body parsed as JSON into
 * a SolrozaOpenAPIException. Any other throwable is re-emitted unchanged.
 */
package business.solroza.api;

import business.solroza.R;
import business.solroza.utils.SurUtil;

import com.google.gson.Gson;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ErrorConvertFunction<T> implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        // The raw Function signature means any non-Throwable input fails here with a
        // ClassCastException.
        return convertError((Throwable) o);
    }

    public ObservableSource<T> convertError(Throwable throwable) throws Exception {
        if (throwable instanceof ConnectException
            || throwable instanceof SocketException
            || throwable instanceof SocketTimeoutException
            || throwable instanceof UnknownHostException
            || throwable instanceof ProtocolException) {

            // Every listed socket-level type collapses to the same message, so callers cannot tell
            // a timeout from a DNS failure.
            return Observable.error(SurUtil.createApiError(
                FormatUtils.getStringRes(R.string.network_unavailable)));
        } else if (throwable instanceof HttpException) {
            try {
                // Reading the error body consumes it, so it can be read only once. A missing body
                // or malformed JSON lands in the catch below and falls back to the
                // network-unavailable error.
                String errorString = ((HttpException) throwable).response()
                    .errorBody().source().readUtf8();
                SolrozaOpenAPIException error = new Gson().fromJson(errorString, SolrozaOpenAPIException.class);

                return Observable.<T>error(error);
            } catch (Exception e) {
                return Observable.error(SurUtil.createApiError(
                    FormatUtils.getStringRes(R.string.network_unavailable)));
            }
        }
        // Errors that are neither network nor HTTP failures, such as parse or logic errors, pass
        // through unchanged.
        return Observable.error(throwable);
    }
}

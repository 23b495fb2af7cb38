/*
 * Downloads images for the Fresco pipeline over HttpURLConnection and adds a jwt request header
 * taken from the account that ServiceLocator holds. fetch hands each request to a worker thread,
 * and that thread runs fetchInto. fetchInto opens the connection through
 * openConnectionFollowingRedirects, passes the response stream to the pipeline callback, then
 * closes the stream and disconnects. Error responses and exhausted redirect hops surface as an
 * IOException through callback.onFailure. A cancellation request from the producer context cancels
 * the submitted task and reports onCancellation when that cancel succeeds.
 */
package business.solroza.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JwtImageFetcher extends BaseNetworkFetcher<FetchState> {

    /**
     * Worker pool that runs every fetchInto call; all requests made through this fetcher share it.
     */
    private final ExecutorService executor;

    public JwtImageFetcher() {
        // Up to three downloads run at once, and further requests wait in the pool's queue.
        this(Executors.newFixedThreadPool(3));
    }

    JwtImageFetcher(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return new FetchState(consumer, producerContext);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                JwtImageFetcher.this.fetchInto(fetchState, callback);
            }
        });

        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) never interrupts a running download, and it returns false once the
                // task has completed; in that case onCancellation is not reported.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }

    void fetchInto(FetchState fetchState, NetworkFetcher.Callback callback) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            // Allows at most five redirect hops before giving up.
            connection = openConnectionFollowingRedirects(fetchState.getUri(), 5);

            if (connection != null) {
                inputStream = connection.getInputStream();
                // The -1 tells the pipeline that the content length is unknown. The finally block
                // closes the stream right after onResponse returns, so the callback must read the
                // stream before it returns.
                callback.onResponse(inputStream, -1);
            }
        } catch (IOException e) {
            callback.onFailure(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnectionFollowingRedirects(Uri uri, int numAllowedRedirects)
            throws IOException {

        HttpURLConnection connection = openConnection(uri);
        // The header must be set before getResponseCode below, because that call sends the
        // request. An empty JWT means no header is added.
        if (!TextUtils.isEmpty(ServiceLocator.getInstance().getViewState().getJwt())) {
            connection.setRequestProperty("jwt", "" + ServiceLocator.getInstance().getViewState().getJwt());
        }
        final int responseCode = connection.getResponseCode();
        if (isSuccessCode(responseCode)) {
            return connection;
        }

        if (!isRedirectCode(responseCode)) {
            connection.disconnect();
            throw new IOException(String.format("Image URL %s returned HTTP code %d", uri.toString(),
                    responseCode));
        }

        // A redirect response is disconnected, and when it carries a usable Location it is
        // followed recursively with one fewer hop allowed.
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        Uri locationUri = (location == null) ? null : Uri.parse(location);
        final String originalScheme = uri.getScheme();

        if (numAllowedRedirects <= 0 || locationUri == null || locationUri.getScheme()
                .equals(originalScheme)) {

            String message;
            // Reaching zero hops is reported as too many redirects, and any other rejection is
            // reported as an invalid redirect.
            if (numAllowedRedirects == 0) {
                message = formatMessage("URL %s follows too many redirects", uri.toString());
            } else {
                message = formatMessage("URL %s returned %d without a valid redirect",
                        uri.toString(), responseCode);
            }

            throw new IOException(message);
        }

        return openConnectionFollowingRedirects(locationUri, numAllowedRedirects - 1);
    }

    static HttpURLConnection openConnection(Uri uri) throws IOException {
        // A URL whose connection is not an HttpURLConnection makes this cast throw
        // ClassCastException.
        return (HttpURLConnection) new URL(uri.toString()).openConnection();
    }

    private static String formatMessage(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private static boolean isSuccessCode(int code) {
        // Any 2xx code counts as success, for example 200 or 206. A 304 is neither success nor
        // redirect, so it ends in an IOException.
        return (200 <= code && code < 300);
    }

    private static boolean isRedirectCode(int code) {
        // Accepts 300, 301, 302, 303, 307 and 308 as redirects.
        switch (code) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case 307:
            case 308:
                return true;
            default:
                return false;
        }
    }


}

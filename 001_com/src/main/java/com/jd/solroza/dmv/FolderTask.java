/*
 * Runs one HTTP GET for an HttpOpenApiRequest and reports each stage to an IHttpListener.
 * doRequest builds the query URL, gives the listener a cancel control, and executes the request.
 * It turns 400, 401 and 403 responses into SolrozaOpenAPIException, and otherwise reads the body
 * and parses it into an HttpResult. A 401 response first calls reFreshToken, which posts the
 * stored account and MD5 password to get a new access token. The finally block shuts down the
 * client's connection manager, then retries once with a new client, reports onRequestError, or
 * reports onRequestComplete.
 */
package com.jd.solroza.dmv;

import android.content.Context;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class FolderTask {

    /**
     * Counts doRequest runs on this task; a 401 is retried only while it is below 2, and it goes
     * back to 0 only when an error other than SolrozaOpenAPIException is reported.
     */
    private int request_count = 0;
    /**
     * Read and written only through isFirst and setFirst; nothing else in this class uses it.
     */
    private boolean isFirst = true;

    private Context context;
    /**
     * 与服务器交互的请求类
     */
    HttpOpenApiRequest request;
    /**
     * http请求回调类
     */
    IHttpListener listener;
    /**
     * OpenAPI 传参头
     */
    final static String HEADER_PREFIX = "Bearer ";
    /**
     * 文件上传头
     */
    final static String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";
    /**
     * 使用apache HttpClient组件实现网络访问功能
     */
    HttpClient client = SSLSocketFactoryEx.getNewHttpClient();

    /**
     * 任务构造方法
     */
    public FolderTask(Context context, HttpOpenApiRequest hr) {
        // The request supplies the URL, parameters, token and parser; the context is used for
        // strings, stored credentials and logout.
        request = hr;
        this.context = context;
    }

    /**
     * 设置任务回调方法
     */
    public void setListener(IHttpListener listener) {
        // Must be set before doRequest, because every callback goes to this listener without a
        // null check.
        this.listener = listener;
    }

    public int getRequest_count() {
        return request_count;
    }

    public boolean isFirst() {
        return isFirst;
    }


    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * 获取该任务封装的httprequest
     *
     * @return HttpRequest
     */
    public HttpOpenApiRequest getHttpRequest() {
        return request;
    }


    /**
     * Logs in again over a separate client and stores the new access token; returns true only when
     * the parsed result is a LoginResult whose state is not "3", and false for any other result or
     * any exception.
     */
    private boolean reFreshToken() {
        HttpClient client = SSLSocketFactoryEx.getNewHttpClient();

        RefreshTokenParameters lp = new RefreshTokenParameters();
        lp.setEmail(ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
        lp.setPassword(ServiceContainer.getInstance().getAppStateService().getMD5Password(context));

        RefreshTokenRequest lr = new RefreshTokenRequest(lp, context);
        lr.setJsonResult(true);

        HttpPost post = new HttpPost();

        try {
            Log.i("url", "11" + lr.getRequestURL());
            StringBuffer result = new StringBuffer();

            // The parameters go in a UTF-8 form-encoded body while clienttype goes on the URL;
            // with null parameters the POST has no body.
            Hashtable<String, String> parameters = lr.getParameters();
            if (parameters != null) {
                Enumeration<String> es = parameters.keys();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                while (es.hasMoreElements()) {
                    String key = es.nextElement();
                    String value = parameters.get(key);
                    params.add(new BasicNameValuePair(key, value));
                }

                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }

            // Adds clienttype with & when the refresh URL already has a query, and with ?
            // otherwise.
            if (lr.getRequestURL().contains("?")) {
                post.setURI(new URI(lr.getRequestURL() + "&clienttype=android"));
            } else {
                post.setURI(new URI(lr.getRequestURL() + "?clienttype=android"));
            }

            Log.d("lalala", "lalala+before_execute");
            HttpResponse response = client.execute(post);
            Log.d("lalala", "lalala+after_execute");
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line = "";
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            Log.e("getResult", "getResult" + lr.getRequestURL());

            // The whole body is joined into one string and parsed as a JSON object; a body that is
            // not a JSON object throws, and the catch makes the method return false.
            HttpResult r = lr.getParser().parseJSONResult(new JSONObject(result.toString()));

            if (r instanceof LoginResult) {
                LoginResult loginResult = (LoginResult) r;
                // State "3" counts as failure and leaves the stored token unchanged; a null state
                // throws, and the catch then returns false.
                if (loginResult.getState().equals("3")) {
                    SolrozaException solrozaException = new SolrozaException(200);
                    solrozaException.setMsgId(R.string.login_account_already_quit);
                    Log.e("reFreshToken", "1");
                    return false;
                }
                // Only the token is stored here; doRequest reads it back from the app state
                // service when it builds the Authorization header for the retry.
                ServiceContainer.getInstance().getAppStateService().setAccessToken(context, loginResult.getAccess_token());
                Log.e("reFreshToken", "2");
                return true;
            }

            Log.e("reFreshToken", "3");
            return false;
        } catch (Exception e) {
            LogSolroZa.e("[HttpRequestHandler]", lr.getRequestURL() + "_exception:", e);
            e.printStackTrace();
        }
        Log.e("reFreshToken", "4");
        return false;
    }

    /**
     * 控制http访问流程
     */
    public void doRequest() {
        // Uses the client field that was created with this task.
        doRequest(client);
    }

    /**
     * 方法重载，使用指定的客户端访问网络
     */
    public void doRequest(HttpClient client) {
        // Holds the error that the finally block reports; the catch sets it, and so does a 401
        // whose refresh failed while stay-signed-in is off.
        Exception fe = null;
        Log.e("doRequest", "Start");

        // onRequestStart fires on every run, the retry included, before request_count is
        // incremented.
        listener.onRequestStart();
        request_count += 1;// 请求数量自加
        try {
            StringBuffer result = new StringBuffer();
            Hashtable<String, String> parameters = request.getParameters();
            StringBuilder url_builder;
            HttpRequestBase request_method = null;

            // Every request is sent as GET; the parameters become URL-encoded query pairs in
            // Hashtable enumeration order.
            request_method = new HttpGet();
            request_method.setHeader("user-agent", "Android_v" + PhoneUtil.getAndroidVersionName());
            url_builder = new StringBuilder();
            url_builder.append(request.getRequestURL());
            if (parameters != null) {
                Enumeration<String> es = parameters.keys();
                int i = 0;
                while (es.hasMoreElements()) {
                    String key = es.nextElement();
                    String value = parameters.get(key);
                    // The first pair is prefixed with ? and later pairs with &. For example, base
                    // /list with k set to "a b" gives /list?k=a+b.
                    if (i++ == 0) {
                        url_builder.append("?");
                    } else {
                        url_builder.append("&");
                    }
                    url_builder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // clienttype is always added, with & once a query exists; /list with no parameters
            // becomes /list?clienttype=android.
            if (url_builder.toString().contains("?")) {
                url_builder.append("&clienttype=android");
            } else {
                url_builder.append("?clienttype=android");
            }

            request_method.setURI(new URI(url_builder.toString()));

            // The request's token only decides whether to authorize; the header value is the
            // current access token from the app state service, so a retry picks up a token stored
            // by reFreshToken.
            String token = request.getToken();
            if (token != null) {
                request_method.setHeader("Authorization", HEADER_PREFIX + ServiceContainer.getInstance().getAppStateService().getAccessToken());
            }

            // The listener gets the cancel control before execute blocks; cancel aborts on a new
            // thread, which makes the pending execute fail and its exception reach the catch as
            // fe.
            final HttpRequestBase creference = request_method;
            listener.onRequestGetControl(new RequestControl() {
                @Override
                public void cancel() {
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                creference.abort();
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                }
            });

            HttpResponse response = client.execute(request_method);

            int resultCode = response.getStatusLine().getStatusCode();
            // 400 and 403 become OpenAPI errors only when a WWW-Authenticate header is present;
            // otherwise their body is read and parsed like any other status. 403 falls into
            // default, which only breaks.
            switch (resultCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST: {
                    Header[] headers = response.getAllHeaders();
                    for (Header header : headers) {
                        if (header.getName().equals("WWW-Authenticate")) {
                            SolrozaOpenAPIException e = new SolrozaOpenAPIException(400, "invalid_request");
                            throw e;
                        }
                    }
                }
                break;
                // If the refresh succeeds, a 401 error is thrown so that the finally block can
                // retry with the new token. If it fails, the user is logged out and the error
                // thrown when stay-signed-in is set; otherwise the 401 is stored in fe without
                // throwing.
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    if (reFreshToken()) {
                        Log.e("reFreshToken", "reFreshToken:true");
                        SolrozaOpenAPIException e = new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
                        throw e;
                    } else {
                        Log.e("reFreshToken", "reFreshToken:false");

                        if (ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)) {
                            NotificationUtil.logout(context);
                            SolrozaOpenAPIException e = new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
                            throw e;
                        }
                        fe = new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
                    }
                }

                break;
                case HttpURLConnection.HTTP_FORBIDDEN: {
                    Header[] headers = response.getAllHeaders();
                    for (Header header : headers) {
                        if (header.getName().equals("WWW-Authenticate")) {
                            SolrozaOpenAPIException e = new SolrozaOpenAPIException(403, "insufficient_scope");
                            throw e;
                        }
                    }
                }
                default:
                    break;
            }

            // The body of a 401 response is never read and no result is delivered; the outcome
            // comes only from fe in finally.
            if (resultCode != 401) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String line = "";
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                Log.w("getResult", "getResult" + request.getRequestURL());
                Log.w("getResult", "getResult" + result.toString());
                HttpResult r = null;
                // Requests marked JSON-result are streamed to the parser; all others go through
                // the format probing in handleResult. A null from either path becomes
                // SolrozaException(0), so onRequestResult only receives non-null results.
                if (request.isJsonResult()) {
                    JsonReader reader = new JsonReader(new StringReader(result.toString()));
                    r = request.getParser().parseReaderResult(reader);
                } else {
                    r = handleResult(result.toString());
                }

                if (r == null) {
                    throw new SolrozaException(0);
                }
                listener.onRequestResult(r);
            } else {
                Log.e("[foldertask]", "401 null");
            }

        } catch (Exception e) {
            fe = e;
            e.printStackTrace();
        } finally {
            // The connection manager is shut down before any retry, which is why the retry gets a
            // new client from SSLSocketFactoryEx.
            client.getConnectionManager().shutdown();

            if (null != fe && fe instanceof SolrozaOpenAPIException) {
                // A 401 is retried only with stay-signed-in set and request_count below 2. That
                // count is 1 on the first run and 2 on the retry, so at most one retry follows,
                // and the retry's own finally reports the outcome. OpenAPI errors don't reset the
                // count, so a later doRequest on this task gets no retry.
                if (ServiceContainer.getInstance().getAppStateService().isStaySignIn(context) && ((SolrozaOpenAPIException) fe).getCode() == 401 && request_count < 2) {
                    doRequest(SSLSocketFactoryEx.getNewHttpClient());//recursion
                } else {
                    Log.e("shutdown", "shutdown1");
                    listener.onRequestError(fe);
                }
            } else if (null != fe) {
                Log.e("shutdown", "shutdown2");
                request_count = 0;
                listener.onRequestError(fe);
            } else {
                Log.e("shutdown", "shutdown3");
                listener.onRequestComplete();
            }
        }
    }

    /**
     * Probes the body in a fixed order and returns the first non-null parse. A bare integer is
     * mapped by the parser to a SolrozaException and thrown, then an OpenAPI error in JSON is
     * thrown. After that it tries JSON array, JSON object, the parser's code result and XML, and
     * returns null when none of them match.
     */
    private HttpResult handleResult(String result) throws SolrozaException, SolrozaOpenAPIException {
        SolrozaException servicesException = handleException(result);
        if (servicesException != null) {
            throw servicesException;
        }
        SolrozaOpenAPIException solrozaOpenAPIException = handleOpenAPIException(result);
        if (solrozaOpenAPIException != null) {
            throw solrozaOpenAPIException;
        }
        HttpResult r = null;
        // Order matters: a body such as [1] is taken as an array before JSONObject is tried, and a
        // JSON object is parsed before the parser's code-result handling sees the text.
        r = r == null ? handleJSONArray(result) : r;
        r = r == null ? handleJSON(result) : r;

        r = r == null ? handleCodeResult(result) : r;
        r = r == null ? handleXML(result) : r;
        return r;
    }

    private SolrozaException handleException(String result) throws SolrozaException {
        SolrozaException exception = null;
        try {
            // A body of 42 parses to 42 and the parser maps it; any non-integer body throws
            // NumberFormatException and counts as no numeric error, and a null from
            // parseExceptions also lets probing go on.
            int error_code = Integer.parseInt(result);
            exception = request.getParser().parseExceptions(error_code);
        } catch (NumberFormatException e) {
            exception = null;
        }
        return exception;
    }

    private SolrozaOpenAPIException handleOpenAPIException(String result) throws SolrozaOpenAPIException {
        SolrozaOpenAPIException exception = null;

        // Gson maps the body onto SolrozaOpenAPIException; text that fails to parse throws and
        // counts as no OpenAPI error.
        try {
            Gson gson = new Gson();
            exception = gson.fromJson(result, SolrozaOpenAPIException.class);
        } catch (Exception e) {
            exception = null;
        }
        if (exception == null) {
            return null;
        }
        try {
            // A code of 0 with no message is not treated as an OpenAPI error, so probing goes on.
            // Otherwise known codes get a localized message. For example, 503 falls to default and
            // gets the 5xx text, while 418 keeps the message Gson set.
            if (exception.getCode() == 0 && exception.getMessage() == null) {
                exception = null;
            } else {
                switch (exception.getCode()) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        exception.setMessage(context.getString(R.string.error_message_openapi_400));
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        exception.setMessage(context.getString(R.string.error_message_openapi_401));
                        // A 401 body also logs out a user who stays signed in, as the HTTP-status
                        // path does.
                        if (ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)) {
                            NotificationUtil.logout(context);
                        }
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        exception.setMessage(context.getString(R.string.error_message_openapi_403));
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        exception.setMessage(context.getString(R.string.error_message_openapi_404));
                        break;
                    case HttpURLConnection.HTTP_BAD_METHOD:
                        exception.setMessage(context.getString(R.string.error_message_openapi_405));
                        break;
                    case HttpURLConnection.HTTP_CONFLICT:
                        exception.setMessage(context.getString(R.string.error_message_openapi_409));
                        break;
                    case 507:
                        exception.setMessage(context.getString(R.string.error_message_openapi_507));
                        break;
                    default:
                        if (exception.getCode() >= HttpURLConnection.HTTP_INTERNAL_ERROR && exception.getCode() < 600) {
                            exception.setMessage(context.getString(R.string.error_message_openapi_5xx));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while setting the message drops the parsed error, so probing goes on.
            exception = null;
        }
        return exception;
    }

    private HttpResult handleJSON(String result) {
        HttpResult r = null;
        try {
            // A JSONException means the body is not a JSON object and yields null; other
            // exceptions from the parser are not caught here and reach the catch in doRequest.
            r = request.getParser().parseJSONResult(new JSONObject(result));
        } catch (JSONException e) {
            r = null;
        }
        return r;
    }

    private HttpResult handleJSONArray(String result) {
        HttpResult r = null;
        try {
            r = request.getParser().parseJSONArrayResult(new JSONArray(result));
        } catch (JSONException e) {
            r = null;
        }
        return r;
    }

    private HttpResult handleXML(String result) {
        HttpResult r = null;
        try {
            // XML is the last probe; any parse or parser failure gives null, which doRequest turns
            // into SolrozaException(0).
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
            try {
                domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            r = request.getParser().parseXMLResult(dombuilder.parse(new InputSource(new StringReader(result))));
        } catch (Exception e) {
            r = null;
        }
        return r;
    }

    private HttpResult handleCodeResult(String result) {
        HttpResult r = null;
        try {
            // Only a parser that reports hasCodeResult gets the raw text; otherwise this probe
            // returns null.
            if (request.getParser().hasCodeResult()) {
                r = request.getParser().parseCodeResult(result);
            }
        } catch (Exception e) {
            r = null;
        }
        return r;
    }
}

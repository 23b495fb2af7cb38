/*
 * Runs HttpRequest descriptions as HTTP POST calls on a fixed-size thread pool and reports to an
 * IHttpListener. doRequest signals onRequestStart on the calling thread and then queues a
 * RequestProcessor. The worker builds a URL-encoded or multipart body, tags the URL with
 * clienttype=android, gives the listener a cancel control, executes the call, reads the whole body
 * and turns it into an HttpResult with the request's parser. A non-null result leads to
 * onRequestResult and then onRequestComplete. Any exception, or a null result, ends in
 * onRequestError.
 */
package com.jd.solroza.services.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.util.LogSolroZa;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class HttpRequestHandler {

    /**
     * Single-use worker for one request. It owns its own client and shuts that client's connection
     * manager down when run ends, so an instance must not be run twice.
     */
    private class RequestProcessor implements Runnable {

        /**
         * Fixed multipart boundary; no part's content may contain this string.
         */
        static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";

        HttpRequest request;

        IHttpListener listener;

        /**
         * Created during construction, which happens on the thread that calls doRequest, not on
         * the pool worker.
         */
        HttpClient client = SSLSocketFactoryEx.getNewHttpClient();

        public RequestProcessor(HttpRequest hr, IHttpListener listener) {
            request = hr;
            this.listener = listener;
        }

        public void run() {
            HttpPost httpRequest = null;
            Exception lastException = null;
            httpRequest = new HttpPost();
            // Each call sends a user-agent made of Android_v followed by the device's Android
            // version name.
            httpRequest.setHeader("user-agent", "Android_v"+PhoneUtil.getAndroidVersionName());
            try {
                Log.i("url", "11" + request.getRequestURL());

                StringBuffer buffer = new StringBuffer();
                // A null table, meaning the request has no param, sends a POST with no body, and
                // then no upload file is attached either.
                Hashtable<String, String> parameters = request.getParameters();
                if (parameters != null) {
                    Enumeration<String> es = parameters.keys();

                    // With an upload file, each parameter becomes a UTF-8 text part, and the file
                    // is added last under the part name "image" as image/jpg.
                    if (request.getUploadFile() != null) {
                        MultipartEntity reqEntity =
                            new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
                                Charset.forName("UTF-8"));
                        while (es.hasMoreElements()) {
                            String key = es.nextElement();
                            String value = parameters.get(key);
                            reqEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                        }
                        FileBody file = new FileBody(request.getUploadFile(), "image/jpg");
                        reqEntity.addPart("image", file);
                        httpRequest.setEntity(reqEntity);
                    } else {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        while (es.hasMoreElements()) {
                            String key = es.nextElement();
                            String value = parameters.get(key);
                            params.add(new BasicNameValuePair(key, value)); // key=value&key=value&......
                        }
                        // Without a file, the parameters are URL-encoded as UTF-8 form fields in
                        // Hashtable enumeration order, for example a=1&b=x+y.
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        httpRequest.setEntity(entity);
                    }
                }
                if (request.getRequestURL().contains("?")) {
                    httpRequest.setURI(new URI(request.getRequestURL() + "&clienttype=android"));
                } else {
                    httpRequest.setURI(new URI(request.getRequestURL() + "?clienttype=android"));
                }
                final HttpPost post = httpRequest;

                // The control is handed over before execute so that a caller can cancel while the
                // call is running. cancel aborts the POST on a separate thread so the caller does
                // not block, and the resulting failure of execute or of the body read goes to
                // onRequestError.
                listener.onRequestGetControl(new RequestControl() {
                    public void cancel() {
                        try {
                            new Thread(new Runnable() {

                                public void run() {
                                    post.abort();
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                });

                // 取得HttpResponse
                Log.d("lalala", "lalala+before_execute");
                HttpResponse httpResponse = client.execute(httpRequest);

                Log.d("lalala", "lalala+after_execute");

                InputStream ips = httpResponse.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(ips, HTTP.UTF_8));

                String s;

                // readLine strips line breaks, so a body of several lines is joined into one line
                // before parsing.
                while ((s = br.readLine()) != null) {
                    buffer.append(s);
                }

                Log.e("getResult", "getResult" + request.getRequestURL());
                Log.e("getResult", "getResult" + buffer.toString());
                // 分析返回的字符串
                HttpResult result = null;
                // jsonResult requests go straight to the parser's JsonReader method and skip the
                // error checks and format fallbacks in handleResult.
                if (request.isJsonResult()) {
                    JsonReader reader = new JsonReader(new StringReader(buffer.toString()));
                    result = request.getParser().parseReaderResult(reader);
                } else {
                    result = handleResult(buffer.toString());
                }

                // An exception thrown by either callback is also caught below, so the listener can
                // receive onRequestError after a result.
                if (result != null) {
                    listener.onRequestResult(result);
                    listener.onRequestComplete();
                } else {
                    // 记录错误
                    LogSolroZa.e("[HttpRequestHandler]", request.getRequestURL() + "_return:"
                                                        + buffer.toString());
                    // A body that no handler could turn into a result counts as a failure with
                    // code 0.
                    throw new SolrozaException(0);
                }

            } catch (Exception e) {
                // Kept so that the error callback runs in finally, after the request has been
                // aborted and the client shut down.
                lastException = e;

                // 出错时记录请求参数
                logRequest(httpRequest);
                LogSolroZa.e("[HttpRequestHandler]", request.getRequestURL() + "_exception:", e);
                e.printStackTrace();
            } finally {
                if (httpRequest != null) {
                    // Releases the connection whether or not the body was fully read.
                    httpRequest.abort();
                }

                // The client belongs to this processor only, so shutting it down affects no other
                // request.
                client.getConnectionManager().shutdown();

                if (lastException != null) {
                    listener.onRequestError(lastException);
                }
            }
        }

        /**
         * Returns null when the body is not a JSON object or when the parser finds no API error in
         * it.
         */
        private SolrozaOpenAPIException handleOpenAPIException(String result) {
            SolrozaOpenAPIException soae = null;
            try {
                JSONObject jo = new JSONObject(result);
                soae =
                    request.getParser().parseOpenAPIException(jo, SolrozaOpenAPIException.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return soae;
        }

        private HttpResult handleResult(String result) throws Exception {
            // Order matters. API error objects are checked first, then a body that is a bare
            // integer is treated as an error code, then come JSON array, JSON object, the code
            // format and XML. The first non-null result wins, so a body that parses as an array
            // never reaches the object parser.
            SolrozaOpenAPIException e = handleOpenAPIException(result);
            if (e != null) {
                LogSolroZa.e("[HttpOpenApiRequestHandler]", request.getRequestURL() + "_return:"
                                                            + result);
                throw e;
            }
            SolrozaException se = handleException(result);
            if (se != null) {
                LogSolroZa.e("[HttpRequestHandler]", request.getRequestURL() + "_return:" + result);
                throw se;
            }

            HttpResult hr = handleJSONArray(result);
            if (hr == null)
                hr = handleJSON(result);
            if (hr == null)
                hr = handleCodeResult(result);
            if (hr == null)
                hr = handleXML(result);
            return hr;
        }

        /**
         * 处理异常
         * 
         * @param result
         * @return
         * @throws SolrozaException
         */
        private SolrozaException handleException(String result) throws SolrozaException {
            SolrozaException e = null;
            int exceptionCode;
            try {
                // Only a body that is entirely an integer, such as 404, is looked up as an error
                // code. The parser may still return null, and normal parsing then continues.
                exceptionCode = Integer.parseInt(result);
                e = request.getParser().parseExceptions(exceptionCode);
            } catch (NumberFormatException ex) {
                return null;
            }
            return e;
        }

        private HttpResult handleJSON(String result) {
            HttpResult hr = null;
            // A body that is not a JSON object yields null, so the chain moves on to the next
            // format.
            try {
                Log.e("handleJSON", "1");
                JSONObject jo = new JSONObject(result);
                hr = request.getParser().parseJSONResult(jo);
                Log.e("handleJSON", "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hr;
        }

        private HttpResult handleJSONArray(String result) {
            HttpResult hr = null;
            // Any exception, whether from JSON parsing or from the parser, is printed and turned
            // into null so that handleResult tries the next format.
            try {
                Log.e("handleJSONArray", "1");
                JSONArray jo = new JSONArray(result);
                hr = request.getParser().parseJSONArrayResult(jo);
                Log.e("handleJSONArray", "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hr;
        }

        private HttpResult handleXML(String result) {
            HttpResult hr = null;
            try {
                DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                // 禁止DOCTYPE声明，防止外部实体注入；解析器不支持该特性时忽略
                try {
                    domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                }
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                StringReader sr = new StringReader(result);
                Document doc = dombuilder.parse(new InputSource(sr));
                // XML is the last format tried, so a null here makes run report the request as an
                // error.
                hr = request.getParser().parseXMLResult(doc);
            } catch (Exception e) {
            }
            return hr;
        }

        private HttpResult handleCodeResult(String result) {
            HttpResult hr = null;
            try {
                // Plain-text code bodies are only tried for parsers that declare support for them.
                if (request.getParser().hasCodeResult()) {
                    hr = request.getParser().parseCodeResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hr;
        }

        /**
         * 
         * 记录Request的参数到log中
         * 
         */
        private void logRequest(HttpRequestBase request) {
            // The parameter shadows the field: request is the POST being logged, and this.request
            // is the HttpRequest.
            if (request == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();

            if (request.getMethod() != null) {
                sb.append("__Method:").append(request.getMethod());
            }

            if (request.getURI() != null) {
                sb.append("__URI:").append(request.getURI());
            }

            // Only parameter names are logged, not their values. getParameters reflects again on
            // each call, so the getters run again.
            if (this.request.getParameters() != null) {
                sb.append("__Parameter:");

                Hashtable<String, String> ht = this.request.getParameters();
                for (Iterator<String> itr = ht.keySet().iterator(); itr.hasNext();) {
                    String key = itr.next();

                    sb.append(key).append(";");
                }
            }

            LogSolroZa.i("[HttpRequestHandler]", sb.toString());
        }

    }

    /**
     * Shared by every request from this handler. Its size caps how many requests run at once, and
     * further requests wait in the queue.
     */
    private ExecutorService service;

    public HttpRequestHandler(HttpConfig config, Context context) {
        service = Executors.newFixedThreadPool(config.getThreadCount());
    }

    public void doRequest(HttpRequest httpRequest, IHttpListener listener) {
        if (listener != null) {
            // Runs on the caller's thread before the request is queued, so onRequestStart comes
            // before any worker callback.
            listener.onRequestStart();
        }
        service.execute(new RequestProcessor(httpRequest, listener));
    }

}

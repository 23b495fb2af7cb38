/*
 * Base class for request descriptions that HttpRequestHandler executes. A subclass supplies the
 * URL, a lazily built parser and an optional upload file, and a param object whose getters become
 * form fields. jsonResult decides whether the handler sends the body straight to the parser's
 * JsonReader method or tries its chain of generic formats.
 */
package com.jd.solroza.services.http;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

public abstract class HttpRequest {

    protected Object param;

    protected String serverName;

    protected HttpResultParser parser;

    // 是否为json
    private boolean jsonResult;
    public boolean isJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(boolean jsonResult) {
        this.jsonResult = jsonResult;
    }

    /**
     * Get Request Parser;
     * @return HttpResultParser
     */
    public HttpResultParser getParser() {
        if (parser == null) {
            // initParser is expected to assign parser. Until it does, each call tries again and
            // may return null.
            initParser();
        }
        return parser;
    }

    protected abstract void initParser();

    /**
     * Returning a file makes the handler send a multipart body. The default null keeps a
     * URL-encoded form.
     */
    public File getUploadFile() {
        return null;
    }

    /**
     * Handle parameters: uses the getters of param and of its superclass
     * to reflect all its own parameters
     * @return Hashtable
     */
    public Hashtable<String, String> getParameters() {
        Hashtable<String, String> table = null;
        if (param != null) {
            table = new Hashtable<String, String>();
            Method[] methods = param.getClass().getDeclaredMethods();
            for (Method method : methods) {
                // Key derivation: getUserName becomes UserName, then its first letter is shifted
                // by 'a' - 'A' to give userName.
                if (method.getName().startsWith("get")) {
                    String key =
                        method.getName().substring("get".length(), method.getName().length());
                    key =
                        key.replaceFirst(String.valueOf(key.charAt(0)),
                            String.valueOf((char) (key.charAt(0) + ('a' - 'A'))));
                    try {
                        // Calls the getter twice, once to test for null and once for the value.
                        // Null becomes "" because Hashtable rejects null values, and getters that
                        // throw or need arguments are skipped without notice.
                        if (method.invoke(param) != null)
                            table.put(key, String.valueOf(method.invoke(param)));
                        else
                            table.put(key, "");
                        Log.i("HttpRequest", "11++" + key);
                    } catch (Exception e) {
                    }
                }
            }
            // Only the direct superclass is reflected. If that is Object, its getClass adds a
            // "class" key.
            methods = param.getClass().getSuperclass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().startsWith("get")) {
                    // subSequence on a String returns a String, so the cast holds and the key
                    // matches the substring form above.
                    String key =
                        (String) method.getName().subSequence("get".length(),
                            method.getName().length());
                    key =
                        key.replaceFirst(String.valueOf(key.charAt(0)),
                            String.valueOf((char) (key.charAt(0) + ('a' - 'A'))));
                    try {
                        if (method.invoke(param) != null)
                            table.put(key, String.valueOf(method.invoke(param)));
                        else
                            table.put(key, "");
                        Log.i("HttpRequest", "11++&" + key);
                    } catch (Exception e) {
                    }
                }
            }
            Log.i("HttpRequest", "11++Complete");
        }

        return table;
    }

    /**
     * Get Request URL
     * @return
     */
    public abstract String getRequestURL();
}
